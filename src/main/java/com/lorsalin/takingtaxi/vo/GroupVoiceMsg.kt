/*
 * Wraps a SingleVoiceMsg content, which is required, with type and code integers defaulting to 0.
 */
package com.lorsalin.takingtaxi.vo

class GroupVoiceMsg(val content: SingleVoiceMsg,
                    val type:Int = 0,val code:Int = 0)
