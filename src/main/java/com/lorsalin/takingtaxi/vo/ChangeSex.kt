/*
 * Pairs a user id with an integer sex value, default zero.
 */
package com.lorsalin.takingtaxi.vo

class ChangeSex(val userId: Int = 0, val sex: Int = 0)
