/*
 * Voice message to a friend that adds speakingTime to the text-message fields; friendSamewayId
 * must be supplied and can be reassigned.
 */
package com.lorsalin.takingtaxi.vo

class SingleVoiceMsg (
    val userId : Int = 0,
    val samewayId : Int = 0, //本人groupId
    var friendSamewayId:Int,//好友groupId
    val friendId : Int = 0, //朋友的Id
    val content : String = "",
    val speakingTime : Int = 0,
    val msgType : Int = 0 ,
    val time : Long = 0L
)
