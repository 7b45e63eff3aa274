/*
 * Serializable card record: bankLogo alone is nullable; cardId and isCardUse default to zero,
 * other fields are required.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class BankCardlist(val bankLogo: String?,
                   val bankName: String,
                   val cardId: Int = 0,
                   val cardNo: String,
                   val cardType: String,
                   val userName: String,
                   val isCardUse: Int = 0) : Serializable
