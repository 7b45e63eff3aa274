/*
 * Wraps an optional list of TongluList, which may be null rather than empty.
 */
package com.lorsalin.takingtaxi.vo

class ContentTongluList (
        val content: List<TongluList>? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
