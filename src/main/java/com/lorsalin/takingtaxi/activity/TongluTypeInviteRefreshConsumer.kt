/*
 * Reloads friend data on the UI thread for each invitation refresh event, without filtering by
 * user.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

/**
 * 邀请消息刷新数据
 */
internal class TongluTypeInviteRefreshConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        // The cast throws for non-invite payloads.
        val invite = o as ContentSingleInvite
        activity.runOnUiThread { activity.getTongluFriend() }
    }
}
