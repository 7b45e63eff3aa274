/*
 * Filter settings for one user; every field must be supplied, and only tourId and nickName may be
 * null.
 */
package com.lorsalin.takingtaxi.vo

class SetFilterInfo(
    val userId:Int,
    val maxDistance:Int,
    val maxMemberNum:Int,
    val sex:Int,
    val tourId:String?,
    val nickName:String?,
    val tourType:Int
) {
}
