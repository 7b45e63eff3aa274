/*
 * Holds invite fields as read-only values; only time, sameWayNameInfo and startTime lack defaults,
 * and only nickName and nickname can be reassigned.
 */
package com.lorsalin.takingtaxi.vo

class ContentSInvite (
        val userId:Int = 0,
        val samewayId:Int = 0,
        val friendId:Int = 0,
        val msgType:Int = 0,
        val time:Long,
        val friendSamewayId:Int = 0,
        val sameWayNameInfo:String,
        val content:String = "",
        var nickName:String = "",
        var nickname:String = "",
        val startTime:String
) {
}
