/*
 * Wraps an optional FilterInfo, null by default, with a type and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentFilterInfo(val content: FilterInfo? = null, val type: Int = 0, val code:Int?=null)
