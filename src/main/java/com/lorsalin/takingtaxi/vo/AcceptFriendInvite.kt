/*
 * Friend invite payload in which time, sameWayNameInfo and startTime have no defaults and must be
 * passed.
 */
package com.lorsalin.takingtaxi.vo

class AcceptFriendInvite(val userId: Int = 0, val samewayId: Int = 0, val friendId: Int = 0, val msgType: Int = 0, val time: Long, val friendSamewayId: Int = 0, val sameWayNameInfo: String, val content: String = "", var nickName: String = "", val startTime: String)
