/*
 * Message record whose content may be null, while every other field defaults to zero or an empty
 * string.
 */
package com.lorsalin.takingtaxi.vo

class LastestMsg(val msgType:Int = 0,val msgId:Int = 0,
                 val userId:Int = 0,val friendId:Int = 0,val content:String?,val time:String = "")
