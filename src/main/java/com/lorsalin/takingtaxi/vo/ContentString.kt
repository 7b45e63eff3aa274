/*
 * Wraps a required, non-null list of AddLabel with a default type and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentString (
        val content: List<AddLabel>,
        val type: Int = 0,
        val code: Int? = null) {
}
