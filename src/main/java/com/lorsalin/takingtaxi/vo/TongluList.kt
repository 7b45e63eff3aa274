/*
 * Holds one listing row: a user's profile summary plus route and start time.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 * All parameters default to zero or empty strings, so Kotlin on the JVM also generates a
 * no-argument constructor.
 */
class TongluList
(
        val userId:Int = 0,
        val samewayId:Int = 0,
        val maritalStatus:Int = 0,
        val nickName:String = "",
        val sex:Int = 0,
        val job:String = "",
        val city:String = "",
        val age:String = "",
        val friendId:Int = 0,
        val company:String = "",
        val foundTime:String = "",
        val likePercent:Int = 0,
        val sameWayPercent:Int = 0,
        val status:Int = 0,
        val userType:Int = 0,
        val fromWhere:String = "",
        val toWhere:String = "",
        val startTime:String = "",
        val samewayName:String = ""

):Serializable {
}
