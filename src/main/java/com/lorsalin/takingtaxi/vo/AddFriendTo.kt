/*
 * Serializable add-friend request of four ids, each set to zero by the empty constructor.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 * 添加好友
 */
class AddFriendTo constructor(val userId: Int, val friendId: Int, val samewayId: Int, val friendSamewayId: Int): Serializable {
    constructor() : this(0, 0, 0, 0)
}
