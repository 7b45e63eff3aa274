/*
 * Pairs a user id with an integer maritalStatus, default zero.
 */
package com.lorsalin.takingtaxi.vo

class ChangeMarital(val userId: Int = 0,
                    val maritalStatus: Int = 0)
