package com.lorsalin.takingtaxi.vo

/**
 * 添加车费加价感谢方式列表
 */
class ContentAddWay(val content: AddWay, val type: Int = 0, val code:Int?=null)
