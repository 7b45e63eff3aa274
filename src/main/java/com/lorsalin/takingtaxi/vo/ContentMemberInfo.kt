/*
 * Wraps an optional MemberInfo, null by default, with a type and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentMemberInfo(val content: MemberInfo? = null, val type: Int = 0, val code:Int?=null)
