/*
 * Holds a user id with old and new password strings, which default to empty.
 */
package com.lorsalin.takingtaxi.vo

class SCLoginPwd(
        val userId: Int = 0,
        val oldPwd: String = "",
        val pwd: String = ""
)
