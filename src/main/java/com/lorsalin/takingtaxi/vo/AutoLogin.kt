/*
 * Pairs tel with token; both default to empty strings.
 */
package com.lorsalin.takingtaxi.vo

class AutoLogin(val tel: String = "",val token: String = "")
