/*
 * Serializable payment record; driverTel and totalFee may be null, and targetId is the only field
 * with a default, 0.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class PayFee(val userId:Int,val tourId:String,val driverTel:String?,val targetId:Int = 0,
             val money:String,val nickName:String,val totalFee:String?,
             val billType:Int): Serializable
