package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 * model类 bean类
 */
class Bill(val billId: Int,
		   val billType: Int,
           val amount: Int,
           val time: String?) : Serializable
