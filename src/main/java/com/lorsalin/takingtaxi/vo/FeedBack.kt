/*
 * Holds one feedback entry; every field has a default, so a no-argument construction works.
 */
package com.lorsalin.takingtaxi.vo

class FeedBack(
        val userId: Int = 0,
        val userType: Int = 0,
        val userTel: String = "",
        val feedbackType: Int = 0,
        val feedbackContent: String = ""
)
