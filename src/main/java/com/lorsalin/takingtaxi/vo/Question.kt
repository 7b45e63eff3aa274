/*
 * Serializable question text with its integer id; neither field has a default.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class Question(
        val content: String,
        val id: Int
) : Serializable
