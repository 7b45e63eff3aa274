/*
 * Holds a userId and a tel value, and each has a default.
 */
package com.lorsalin.takingtaxi.vo

class FindFriend(
        val userId: Int = 0,
        val tel: String = ""
)
