/*
 * Wraps an optional list of UserPoint, which may be null rather than empty.
 */
package com.lorsalin.takingtaxi.vo

class ContentUserPoint(
        val content: List<UserPoint>? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
