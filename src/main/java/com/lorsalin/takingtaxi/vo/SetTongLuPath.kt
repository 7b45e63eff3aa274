/*
 * Route record with origin and destination names, coordinates kept as strings, start time and
 * name; it is Java-serializable, and every field defaults to zero or empty.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class SetTongLuPath (
    val userId : Int = 0,
    val samewayId :Int = 0,

    val fromWhere :String = "",
    val fromWhereLon :String = "",
    val fromWhereLat :String = "",
    val toWhere :String = "",
    val toWhereLon :String = "",
    val toWhereLat :String = "",

    val startTime :String = "",
    val name : String = "" //表示途鹿名称

):Serializable
