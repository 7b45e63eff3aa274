/*
 * Casts each event to a text message and, only when its user id matches the activity's, posts it
 * to the UI thread, where the presenter receives it with type 1; a null content throws.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg
import io.reactivex.functions.Consumer

class TextMsgOtherConsumer(val activity: SingleChatActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentTextMsg = o as ContentSingleTextMsg
        if (activity.usersId == contentTextMsg.content!!.userId) {
            activity.runOnUiThread(TextMsgOtherRunnable(this, contentTextMsg))
        }
    }
}
