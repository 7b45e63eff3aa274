/*
 * Wraps an optional ArrayList of UserQues, declared as a concrete mutable list type.
 */
package com.lorsalin.takingtaxi.vo

class ContentUserQues(
        val content: ArrayList<UserQues>? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
