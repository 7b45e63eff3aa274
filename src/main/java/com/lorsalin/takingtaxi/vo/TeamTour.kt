/*
 * Holds a snapshot of a team tour with four seats, passable through Java serialization; the class
 * has no behaviour, so each value is fixed at construction.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 * Seats 1 to 4 each carry a member id, distance, fee-off percent and nullable sameway id and
 * nickname. Only seats 2 to 4 add a Payed value, and only seat 3 has an OldPrice. No parameter has
 * a default, so callers pass all of them.
 */
class TeamTour
(
        val tourStatus: String,
        val tourType: Int,
        val maxMemberNum: Int,
        val memberNum: Int,
        val tourId:String,
        val seat1MemberId:Int,
        val seat1MemberDistance:Int,
        val seat1FeeOffPercent:Int,
        val seat1MemberSamewayId:Int?,
        val seat1MemberNickName:String?,
        val seat2MemberNickName:String?,
        val seat3MemberNickName:String?,
        val seat4MemberNickName:String?,
        val seat2MemberId:Int,
        val seat2MemberDistance:Int,
        val seat2FeeOffPercent:Int,
        val seat2Payed:Int,
        val seat2MemberSamewayId:Int?,
        val seat3MemberId:Int,
        val seat3MemberDistance:Int,
        val seat3FeeOffPercent:Int,
        val seat3Payed:Int,
        val seat3MemberSamewayId:Int?,
        val seat3OldPrice:String?,
        val seat4MemberId:Int,
        val seat4MemberDistance:Int,
        val seat4FeeOffPercent:Int,
        val seat4Payed:Int,
        val seat4MemberSamewayId:Int?
): Serializable {

}
