/*
 * Carries userId and cardNo with defaults, while amount, a String, must always be passed.
 */
package com.lorsalin.takingtaxi.vo

class Withdraw (val userId: Int = 0, val amount: String, val cardNo: String = ""){
}
