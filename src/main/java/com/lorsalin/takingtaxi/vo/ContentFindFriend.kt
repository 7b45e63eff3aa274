/*
 * Wraps a required, non-null FindFriend with a type defaulting to 0 and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentFindFriend(
    val content: FindFriend,
    val type: Int = 0,
    val code:Int?=null
)
