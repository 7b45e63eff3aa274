/*
 * Wraps an optional list of bank cards, null by default, with a type and an optional code.
 */
package com.lorsalin.takingtaxi.vo


class ContentBankCardlist(
    val content: List<BankCardlist>? = null,
    val type: Int = 0,
    val code:Int?=null
)
