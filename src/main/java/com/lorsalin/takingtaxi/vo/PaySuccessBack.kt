/*
 * Wraps a nullable PaySuccessInfo content, null by default, with type and code defaulting to 0.
 */
package com.lorsalin.takingtaxi.vo

class PaySuccessBack(val content: PaySuccessInfo ?=null,
                     val type:Int = 0,val code:Int = 0)
