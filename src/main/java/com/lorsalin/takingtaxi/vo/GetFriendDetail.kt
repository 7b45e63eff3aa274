/*
 * Holds a Serializable pair of userId and friendId, both defaulting to zero.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class GetFriendDetail(
        val userId: Int = 0,
        val friendId: Int = 0
): Serializable
