package com.lorsalin.takingtaxi.vo


/**
 *通路（发布通路入口）
 */
class ContentAllTonglu(val content:List<AllTongluType>?, val type: Int = 0, val code:Int?=null)
