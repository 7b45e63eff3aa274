/*
 * Serializable add-friend request whose ids default to zero, while nickName and content must be
 * given.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class AddFriendTo1(val userId:Int = 0,val friendId:Int = 0,val samewayId:Int = 0,val friendSamewayId:Int = 0,var nickName:String,var content:String):Serializable
