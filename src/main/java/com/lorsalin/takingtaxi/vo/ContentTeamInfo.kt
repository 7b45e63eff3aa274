/*
 * Wraps an optional TeamInfo with a type defaulting to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentTeamInfo (
        val content: TeamInfo? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
