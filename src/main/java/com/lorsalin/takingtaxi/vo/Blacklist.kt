/*
 * Serializable blacklist entry; id defaults to zero, friendId is required.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class Blacklist(val id: Int = 0,
				   val friendId: Int,
		           val nickName: String?,
		           val addTime: String?) : Serializable
