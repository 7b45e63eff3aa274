/*
 * Holds an optional ArrayList of questions, null by default, with a type and an optional code.
 */
package com.lorsalin.takingtaxi.vo

import java.util.ArrayList

class ContentQuesAllList(
    val content: ArrayList<Question>? = null,
    val type: Int = 0,
    val code:Int?=null
)
