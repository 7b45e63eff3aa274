/*
 * Holds one friend entry together with its route, status and timing details.
 */
package com.lorsalin.takingtaxi.vo

/**
 * Only count and time are var, so they can change after construction; addTime and time are Long.
 */
class Friend(
        var count: Int = 0,
        val friendId: Int = 0,
        val samewayId: Int = 0,
        val friendStatus: Int = 0,
        val addTime: Long = 0,
        val userId: Int = 0,
        val id: Int = 0,
        val nickName: String = "",
        val sameWayPercent: Int = 0,
        val sex: Int = 0,
        val friendSamewayId: Int = 0,
        val startTime: String = "",
        val fromWhere: String = "",
        val toWhere: String = "",
        val samewayName: String = "",
        var time: Long = 0
)
