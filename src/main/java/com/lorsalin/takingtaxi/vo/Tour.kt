/*
 * Holds one tour's route, times, leader, seat members and fee settings, passable through
 * serialization.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 * No parameter has a default; seat ids and text fields may be null, while userId, leaderId and the
 * other Int fields may not.
 */
class Tour
(
 val userId:Int,
 val tourId:String?,
 val tourStatus:Int,
 val tourName:String?,
  val fromWhere:String?,
  val time:String?,
  val seat1MemberId:Int?,
  val seat2MemberId:Int?,
  val seat3MemberId:Int?,
  val seat4MemberId:Int?,
  val toWhere:String?,
  val leaderId:Int,
  val  leaderName:String?,
  val memberNum:Int,
  val carFromWay:Int,
  val carType:Int,
  val isCommented:Int,
  val isOffPriced:Int,
  val feeType:Int,
  val fee:String?,
  val startTime:String?,
  val endTime:String?
):Serializable {

}
