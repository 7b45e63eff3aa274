/*
 * Carries a user id with a new age kept as text.
 */
package com.lorsalin.takingtaxi.vo

class ChangeAge(val userId: Int = 0,
                val age: String = "")
