/*
 * Holds one user's profile with impressions and scores, passable through Java serialization.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable
import java.util.ArrayList

/**
 * signature and impression lack defaults, so callers must always pass them; job, city and age
 * accept null despite empty-string defaults.
 */
class TongluDetail
(
    val userId:Int = 0,
    val userType:Int = 0,
    val samewayId:Int = 0,
    val maritalStatus:Int = 0,
    val nickName:String = "",
    val sex:Int  = 0,
    val job:String? = "",
    val city:String? = "",
    val age:String? = "",
    val company:String = "",
    val signature: String?,
    val likePercent:Int = 0,
    val sameWayPercent:Int = 0,
    val popularity:Int = 0,
    val experience:Int = 0,
    val friendId:Int = 0,
    val impression:ArrayList<Impression>?,
    val likes:Int = 0,
    val emailVerify:Int = 0

):Serializable {

}
