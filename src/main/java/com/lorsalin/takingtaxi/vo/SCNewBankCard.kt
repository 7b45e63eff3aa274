/*
 * Holds a user id, a card number string and a user name, all defaulting to zero or empty.
 */
package com.lorsalin.takingtaxi.vo

class SCNewBankCard(
        val userId: Int = 0,
        val cardNo: String = "",
        val userName: String = ""
)
