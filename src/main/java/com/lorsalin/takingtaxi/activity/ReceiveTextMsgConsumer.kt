/*
 * Casts an incoming RxJava text message to ContentSingleTextMsg and posts ReceiveTextMsgRunnable
 * on the activity's UI thread for display.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg
import io.reactivex.functions.Consumer

internal class ReceiveTextMsgConsumer(private val activity: NewTeamChatActivity) :
    Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentTextMsg = o as ContentSingleTextMsg
        activity.runOnUiThread(ReceiveTextMsgRunnable(activity, contentTextMsg))

    }
}
