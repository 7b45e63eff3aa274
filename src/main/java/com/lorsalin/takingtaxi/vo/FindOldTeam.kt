/*
 * Holds userId, tourId and tourType, each with a default value.
 */
package com.lorsalin.takingtaxi.vo

class FindOldTeam(
        val userId: Int = 0,
        val tourId: String = "",
        val tourType: Int = 0
)
