/*
 * Pairs a user id with signature text, empty by default.
 */
package com.lorsalin.takingtaxi.vo

class ChangeSignature(val userId: Int = 0,
                      val signature: String = "")
