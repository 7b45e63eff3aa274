/*
 * Wraps an optional User with a type defaulting to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentUser (
        val content: User? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
