/*
 * Holds an id and a time string; defaults allow construction without arguments.
 */
package com.lorsalin.takingtaxi.vo

class TestVo
(
    val id:Int = 0,
    val time:String = ""
) {

}
