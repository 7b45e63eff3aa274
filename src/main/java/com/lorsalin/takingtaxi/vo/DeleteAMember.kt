/*
 * Only userId defaults to 0; tourId, tourType and seatId must be supplied at construction.
 */
package com.lorsalin.takingtaxi.vo

class DeleteAMember (
        val userId:Int = 0,
        val tourId:String,
        val tourType:Int,
        val seatId:Int
) {
}
