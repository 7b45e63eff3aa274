/*
 * Wraps an optional UpdateInfo with a type defaulting to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentUpdateInfo (
        val content: UpdateInfo? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
