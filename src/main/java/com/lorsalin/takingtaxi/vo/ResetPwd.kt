package com.lorsalin.takingtaxi.vo

/**
 *Function: 重置密码数据
 */
class ResetPwd(
        val tel: String? = "",
        val pwdType: Int = 0,
        val pwd: String = ""
)
