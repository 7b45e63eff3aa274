/*
 * Pairs a user id with an email string, empty by default.
 */
package com.lorsalin.takingtaxi.vo

class ChangeEmail(val userId: Int = 0,
                  val email: String = "")
