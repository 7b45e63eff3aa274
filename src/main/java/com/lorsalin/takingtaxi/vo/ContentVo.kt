/*
 * Wraps untyped content; unlike the other wrappers, code is a non-null Int defaulting to 0.
 */
package com.lorsalin.takingtaxi.vo

class ContentVo(val content: Any? = null, val type: Int = 0, val code: Int = 0) {
}
