package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.SingleVoiceMsg
import io.reactivex.functions.Consumer

internal class ReceiveVoiceMsgConsumer(val activity: TeamChatActivity2) : Consumer<Any> {


    override fun accept(o: Any?) {
        // A non-SingleVoiceMsg event throws here; playback is started from the UI thread.
        val contentTextMsg = o as SingleVoiceMsg
        activity.runOnUiThread(ReceiveVoiceMsgRunnable(this, contentTextMsg))
    }
}
