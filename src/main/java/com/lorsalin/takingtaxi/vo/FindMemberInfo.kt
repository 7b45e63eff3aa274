/*
 * Holds lookup keys; only friendId is var, so it can be reassigned after construction.
 */
package com.lorsalin.takingtaxi.vo

class FindMemberInfo(
        val userId: Int = 0,
        var friendId: Int = 0,
        val tourId: String = "",
        val tourType: Int = 0
)
