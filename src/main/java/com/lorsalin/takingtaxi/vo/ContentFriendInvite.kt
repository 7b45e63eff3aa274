/*
 * Wraps a required SingleInvite with a type defaulting to 0 and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentFriendInvite(
    val content: SingleInvite,
    val type: Int = 0,
    val code:Int?=null
)
