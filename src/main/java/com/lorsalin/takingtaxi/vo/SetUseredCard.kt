/*
 * Links a user id to a card id; both default to zero.
 */
package com.lorsalin.takingtaxi.vo

class SetUseredCard (
    val userId :Int = 0,
    val cardId :Int = 0
)
