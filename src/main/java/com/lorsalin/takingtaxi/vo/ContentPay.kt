/*
 * Wraps a required Paypay value with a type defaulting to 0 and an optional code.
 */
package com.lorsalin.takingtaxi.vo

class ContentPay(val content: Paypay, val type: Int = 0, val code:Int?=null)
