/*
 * Describes a payment by user, pay way, money text, tour and type.
 */
package com.lorsalin.takingtaxi.vo

class ToPay
(
  val userId:Int = 0,
  val payWay:Int = 0,
  val money: String = "",
  val tourId: String = "",
  val tourType: Int = 0
){

}
