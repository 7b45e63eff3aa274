/*
 * Wraps a required ContentSInvite with a type defaulting to 0 and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentInvite(
    val content:ContentSInvite,
    val type: Int = 0,
    val code:Int?=null
)
