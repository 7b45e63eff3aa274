/*
 * Casts each emitted item to a ContentTextMsg and posts it to the activity's UI thread, wrapped in
 * a ReceiveTextMsgRunnable.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTextMsg

import io.reactivex.functions.Consumer

class ReceiveTextMsgConsumer(internal val activity: TeamChatActivity) : Consumer<Any> {

    override fun accept(o: Any?) {
        val msg = o as ContentTextMsg
        activity.runOnUiThread(ReceiveTextMsgRunnable(this, msg))
    }
}
