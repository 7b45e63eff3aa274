/*
 * Wraps a required TongluDetail that must be passed in; type defaults to 0, code may be null.
 */
package com.lorsalin.takingtaxi.vo

class ContentTongluDetail (
        val content: TongluDetail,
        val type: Int = 0,
        val code: Int? = null) {
}
