/*
 * Groups three Int ids, userId, friendId and samewayId, each defaulting to 0.
 */
package com.lorsalin.takingtaxi.vo

class DeleteFriend (
        val userId:Int = 0,
        val friendId:Int = 0,
        val samewayId:Int = 0
) {
}
