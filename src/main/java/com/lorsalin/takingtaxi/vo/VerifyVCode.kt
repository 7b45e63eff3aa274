/*
 * Carries tel and vcode, both defaulting to empty strings.
 */
package com.lorsalin.takingtaxi.vo

class VerifyVCode(
    val tel: String = "",
    val vcode: String = ""
    ){
}
