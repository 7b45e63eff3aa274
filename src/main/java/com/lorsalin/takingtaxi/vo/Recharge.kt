/*
 * Holds a user id, a channel string and an integer added balance, all defaulting to zero or empty.
 */
package com.lorsalin.takingtaxi.vo

class Recharge(val userId: Int = 0,
                    val channel: String = "",
                    val addBalance: Int=0
                    )
