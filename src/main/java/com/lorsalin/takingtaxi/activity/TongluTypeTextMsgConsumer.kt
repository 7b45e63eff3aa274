/*
 * Reloads friend data on the UI thread when a text message names the signed-in user as its
 * friendId.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg
import io.reactivex.functions.Consumer

/**
 * 文字消息刷新数据
 */
internal class TongluTypeTextMsgConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val msg = o as ContentSingleTextMsg
        val userId = AuthManager.instance.userInfo.userId
        // content must be non-null; messages for other users are dropped.
        if (userId == msg.content!!.friendId) {
            activity.runOnUiThread { activity.getTongluFriend() }
        }
    }
}
