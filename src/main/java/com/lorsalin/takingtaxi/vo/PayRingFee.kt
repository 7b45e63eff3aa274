/*
 * Serializable fee record in which type and payWay default to 0, while money and name are
 * required.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class PayRingFee(val userId:Int,val type:Int = 0,val money:String,val payWay:Int = 0,
                 val name:String):Serializable
