/*
 * Holds latitude and longitude as strings, each empty by default rather than numeric.
 */
package com.lorsalin.takingtaxi.vo

class GetUserNear(val fromWhereLat:String = "",val fromWhereLon:String="")
