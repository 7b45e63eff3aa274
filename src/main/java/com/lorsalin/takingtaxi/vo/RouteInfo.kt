package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 *Function: 定班行程信息
 */
class RouteInfo(
        val userId: Int = 0,
        val id: Int = 0,
        val samewayId: Int = 0,
        val tourDistance: Int = 0,
        val tourType: Int = 0,
        val fromWhere: String = "",
        val fromWhereLon: String = "",
        val fromWhereLat: String = "",
        val toWhere: String = "",
        val toWhereLon: String = "",
        val toWhereLat: String = "",
        val startTime: String = "",
        val addTime: String = "",
        val name: String = ""
) : Serializable
