package com.lorsalin.takingtaxi.vo

/**
 *余额
 */
class ContentBalance(val content: Balance, val type: Int = 0, val code:Int?=null)
