/*
 * Pairs newTotalFee text with tourId; only tourType may be reassigned.
 */
package com.lorsalin.takingtaxi.vo

class ChangeAllFee(val userId: Int = 0,
                   val newTotalFee: String = "",
                   val tourId: String = "",
                   var tourType: Int = 0
)
