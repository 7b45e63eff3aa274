package com.lorsalin.takingtaxi.vo

/**
 *语音消息相关
 */
class ContentAudioMsg(val content: VoiceMsg? = null, val type: Int = 0, val code:Int?=null)
