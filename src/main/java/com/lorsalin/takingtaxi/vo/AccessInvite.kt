/*
 * Invite-acceptance record whose empty constructor fills in zeros and blank strings; only
 * startTime is mutable.
 */
package com.lorsalin.takingtaxi.vo

/**
 * 接受邀请
 */
class AccessInvite(val userId:Int,val samewayId:Int,val friendId:Int,val friendSamewayId:Int,val city:String,val time:String,var startTime: String) {
    constructor() : this(0,0,0,0,"","","")
}
