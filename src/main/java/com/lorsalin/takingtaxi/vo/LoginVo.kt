/*
 * Holds phone, password and device id strings, each empty by default.
 */
package com.lorsalin.takingtaxi.vo

class LoginVo(val tel: String = "", val pwd: String = "",val deviceId:String = "")
