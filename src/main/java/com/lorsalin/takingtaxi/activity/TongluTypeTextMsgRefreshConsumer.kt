/*
 * Filters text messages by friendId: a ContentSingleTextMsg addressed to the signed-in user
 * triggers a friend-data reload on the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg
import io.reactivex.functions.Consumer

/**
 * 文字消息刷新数据
 */
internal class TongluTypeTextMsgRefreshConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        // Throws if the payload is of another type.
        val msg = o as ContentSingleTextMsg
        val userId = AuthManager.instance.userInfo.userId
        if (userId == msg.content!!.friendId) {
            activity.runOnUiThread { activity.getTongluFriend() }
        }
    }
}
