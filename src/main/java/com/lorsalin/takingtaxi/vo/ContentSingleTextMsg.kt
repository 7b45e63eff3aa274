/*
 * Wraps an optional SingleTextMsg with a type defaulting to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentSingleTextMsg (
        val content: SingleTextMsg? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
