/*
 * Wraps an optional RouteInfo, null by default, with a type and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentRouteInfo(val content: RouteInfo? = null, val type: Int = 0, val code:Int?=null)
