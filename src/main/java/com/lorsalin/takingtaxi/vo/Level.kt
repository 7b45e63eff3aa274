/*
 * Holds user and sameway ids, a pay way and an amount, with the money kept as a string.
 */
package com.lorsalin.takingtaxi.vo

class Level(val userId:Int = 0,val samewayId:Int = 0,val payWay: Int = 0,val money: String = "")
