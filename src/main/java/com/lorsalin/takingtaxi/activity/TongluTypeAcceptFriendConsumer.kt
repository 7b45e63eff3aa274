/*
 * Handles an accept-friend event: if it is addressed to the signed-in user, it posts
 * PaySuccessEvent(9) and reloads friend data on the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.vo.AcceptFriend
import io.reactivex.functions.Consumer

/**
 * 接受好友邀请的刷新
 */
internal class TongluTypeAcceptFriendConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val friend = o as AcceptFriend
        val userId = AuthManager.instance.userInfo.userId
        // content must be non-null; events for other users are ignored.
        if (userId == friend.content!!.friendId) {
            activity.runOnUiThread {
                RxBus1.get().post(PaySuccessEvent(9))
                activity.getTongluFriend()
            }
        }
    }
}
