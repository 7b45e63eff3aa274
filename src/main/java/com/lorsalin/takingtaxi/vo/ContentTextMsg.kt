/*
 * Wraps an optional TextMsg with a type defaulting to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentTextMsg (
        val content: TextMsg? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
