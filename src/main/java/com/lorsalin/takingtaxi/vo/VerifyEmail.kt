/*
 * Carries userId, tel and vcode, defaulting to 0 and empty strings.
 */
package com.lorsalin.takingtaxi.vo

class VerifyEmail(
    val userId: Int = 0,
    val tel: String = "",
    val vcode: String = ""
){
}
