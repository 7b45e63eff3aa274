/*
 * Same first four fields as QuesAnswer, carrying a single question id and answer.
 */
package com.lorsalin.takingtaxi.vo

class QuesAnswer1(
        val tel: String? = null,
        val questionType: Int = 0,
        val question1Id: Int = 0,
        val answer1: String = ""
)
