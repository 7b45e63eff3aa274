/*
 * Pairs a user id with a nickname string, empty by default.
 */
package com.lorsalin.takingtaxi.vo

class ChangeNickName(val userId: Int = 0,
                     val nickName: String = "")
