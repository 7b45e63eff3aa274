package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTextMsg
import io.reactivex.functions.Consumer

internal class ReceiveTextMsgConsumer(val activity: TeamChatActivity2) : Consumer<Any> {


    override fun accept(o: Any?) {
        // A non-ContentTextMsg event throws here; the lookup runs on the UI thread.
        val contentTextMsg = o as ContentTextMsg
        activity.runOnUiThread(ReceiveTextMsgRunnable(this, contentTextMsg))
    }
}
