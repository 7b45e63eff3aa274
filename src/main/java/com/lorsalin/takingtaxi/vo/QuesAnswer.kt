/*
 * Holds a phone number, a question type and three question-id and answer pairs, defaulting to
 * null, zero or empty strings.
 */
package com.lorsalin.takingtaxi.vo

class QuesAnswer(
        val tel: String? = null,
        val questionType: Int = 0,
        val question1Id: Int = 0,
        val answer1: String = "",
        val question2Id: Int = 0,
        val answer2: String = "",
        val question3Id: Int = 0,
        val answer3: String = ""
)
