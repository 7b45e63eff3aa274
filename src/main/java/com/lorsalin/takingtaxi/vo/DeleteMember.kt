/*
 * Every field has a default, and tourId is a String while the other ids are Int.
 */
package com.lorsalin.takingtaxi.vo

class DeleteMember(
        val userId: Int = 0,
        val tourId: String = "",
        val memberId: Int = 0) {

}
