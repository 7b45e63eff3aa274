/*
 * Wraps only a user id, defaulting to zero.
 */
package com.lorsalin.takingtaxi.vo

class SearchAllQues(
        val userId: Int = 0
)
