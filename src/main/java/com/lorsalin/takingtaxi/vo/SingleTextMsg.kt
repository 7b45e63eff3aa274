/*
 * Text message to a friend; friendSamewayId has no default and is the only field that can be
 * reassigned.
 */
package com.lorsalin.takingtaxi.vo

class SingleTextMsg (
    val userId : Int = 0,
    val samewayId : Int = 0, //本人groupId
    var friendSamewayId:Int,//好友groupId
    val friendId : Int = 0, //朋友的Id
    val content : String = "",
    val msgType : Int = 0 ,

    val time : Long = 0L
)
