/*
 * Wraps a required GroupInvite with a type defaulting to 0 and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentGroupInvite(
    val content: GroupInvite,
    val type: Int = 0,
    val code:Int?=null
)
