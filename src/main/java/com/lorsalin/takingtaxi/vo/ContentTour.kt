/*
 * Wraps an optional list of Tour, which may be null rather than empty.
 */
package com.lorsalin.takingtaxi.vo

class ContentTour (
        val content: List<Tour>? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
