/*
 * Holds three question-id and answer pairs for one user; omitted values default to zero or empty.
 */
package com.lorsalin.takingtaxi.vo

class SetQuesAnswer (
    val userId: Int = 0,
    val questionType: Int = 0,
    val question1Id: Int= 0,
    val answer1: String = "",
    val question2Id: Int = 0,
    val answer2: String = "",
    val question3Id: Int = 0,
    val answer3: String = "",
)
