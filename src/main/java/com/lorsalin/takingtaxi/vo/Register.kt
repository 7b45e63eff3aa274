/*
 * Holds tel, pwd and vcode; only deviceId is var, so it can be assigned after construction.
 */
package com.lorsalin.takingtaxi.vo

class Register(
        val tel: String = "",
        val pwd: String = "",
        val vcode: String = "",
        var deviceId: String = ""
)
