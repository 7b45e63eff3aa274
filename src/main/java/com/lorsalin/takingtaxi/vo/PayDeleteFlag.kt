/*
 * Holds user id, label id and pay way, which default to 0, while money has no default.
 */
package com.lorsalin.takingtaxi.vo

class PayDeleteFlag(val userId:Int = 0,val impressionLabelId:Int = 0,val payWay:Int = 0,val money: String)
