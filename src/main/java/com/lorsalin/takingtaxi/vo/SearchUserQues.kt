/*
 * Holds a tel and a question type; tel defaults to empty, not null.
 */
package com.lorsalin.takingtaxi.vo

class SearchUserQues (
    val tel: String? = "",

    val questionType: Int = 0

)
