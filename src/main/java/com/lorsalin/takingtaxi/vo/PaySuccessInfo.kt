/*
 * Holds a fee, payer id and payer name; each defaults to an empty string or zero.
 */
package com.lorsalin.takingtaxi.vo

class PaySuccessInfo(
        val fee: String? = "",
        val payerId: Int = 0,
        val payerName: String? = ""
)
