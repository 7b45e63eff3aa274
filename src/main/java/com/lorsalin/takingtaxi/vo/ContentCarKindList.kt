/*
 * Holds an optional list of car kinds; type defaults to 0 and code to null.
 */
package com.lorsalin.takingtaxi.vo


class ContentCarKindList(val content:List<CarKind>? = null, val type:Int = 0, val code:Int?=null)
