/*
 * Holds id, name and count, defaulting to 0, an empty string and 0, so no field is null.
 */
package com.lorsalin.takingtaxi.vo

class LabelInfo(val id:Int = 0,val name:String = "",val num:Int = 0)
