/*
 * Keeps FindTeam's user and place fields but drops start time, distance, city and tour fields.
 */
package com.lorsalin.takingtaxi.vo

/**
 * Only fromWhere is nullable, and every field has a default.
 */
class FindTeamNoTime (
        val userId: Int = 0,
        val nickName: String = "",
        val fromWhere: String? = "",
        val fromWhereLon: String = "",
        val fromWhereLat: String = "",
        val toWhere: String = "",
        val toWhereLon: String = "",
        val toWhereLat: String = ""
)
