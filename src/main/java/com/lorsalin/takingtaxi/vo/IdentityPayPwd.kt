/*
 * Serializable pair of user id and password string, both of which must be supplied.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class IdentityPayPwd(val userId: Int, val pwd: String) : Serializable
