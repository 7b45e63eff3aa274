/*
 * Holds a team search request, with each place given as a name plus longitude and latitude
 * strings.
 */
package com.lorsalin.takingtaxi.vo

/**
 * maxDistance has no default and must be passed; startTime, fromWhere and tourId accept null.
 */
class FindTeam (
        val userId: Int = 0,
        val maxDistance: Int,
        val nickName: String = "",
        val startTime: String? = "",
        val fromWhere: String? = "",
        val fromWhereLon: String = "",
        val fromWhereLat: String = "",
        val toWhere: String = "",
        val toWhereLon: String = "",
        val toWhereLat: String = "",
        val city: String = "",
        val tourType: Int = 0,
        val tourId: String? = ""
)
