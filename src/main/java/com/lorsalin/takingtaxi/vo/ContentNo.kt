/*
 * Carries only a type and an optional code, with no content field at all.
 */
package com.lorsalin.takingtaxi.vo

class ContentNo(
    val type: Int = 0,
    val code:Int?=null
)
