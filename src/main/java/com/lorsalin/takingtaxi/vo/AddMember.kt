/*
 * Tour join request in which tourId is a string and the other fields are Int, all zeroed by
 * default.
 */
package com.lorsalin.takingtaxi.vo

/**
 * 加入拼团
 */
class AddMember(val userId: Int, val tourId: String, val newSeatId: Int,val tourType:Int) {
    constructor() : this(0,"",0,0)
}
