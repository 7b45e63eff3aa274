/*
 * Pairs a user id with a card id, both defaulting to zero.
 */
package com.lorsalin.takingtaxi.vo

class SCDelBankCard(
        val userId: Int = 0,
        val cardId: Int = 0
)
