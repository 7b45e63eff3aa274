/*
 * One-pair form of SetQuesAnswer: a single question id and answer for a user.
 */
package com.lorsalin.takingtaxi.vo

class SetQuesAnswer1 (
    val userId: Int = 0,
    val questionType: Int = 0,
    val question1Id: Int= 0,
    val answer1: String = ""
)
