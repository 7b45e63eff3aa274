/*
 * Group invite holder; content, time and sameWayNameInfo stay mutable, and time is the only field
 * with no default.
 */
package com.lorsalin.takingtaxi.vo

class GroupInvite(val userId:Int = 0,val samewayId:Int = 0,val msgType:Int = 0,
                  val startTime:String = "",var content:String = "",var time:Long,var sameWayNameInfo:String = "")
