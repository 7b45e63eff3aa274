/*
 * Reacts to an invitation pay event: on the UI thread it posts PaySuccessEvent(9) and reloads
 * friend data, with no check of whom the invitation targets.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

/**
 * 邀请消息pay刷新数据
 */
internal class TongluTypeInvitePayConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val invite = o as ContentSingleInvite
        activity.runOnUiThread {
            RxBus1.get().post(PaySuccessEvent(9))
            activity.getTongluFriend()
        }
    }
}
