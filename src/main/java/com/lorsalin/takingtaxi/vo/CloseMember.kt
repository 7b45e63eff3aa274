/*
 * Carries userId, tourId, seatId and tourType, all with zero or empty defaults.
 */
package com.lorsalin.takingtaxi.vo

class CloseMember(val userId: Int = 0,
                  val tourId: String = "",
                  val seatId: Int = 0,
                  val tourType: Int = 0)
