/*
 * Casts each emitted item to a SingleVoiceMsg and posts it to the activity's UI thread, wrapped in
 * a ReceiveVoiceMsgRunnable.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.SingleVoiceMsg

import io.reactivex.functions.Consumer

class ReceiveVoiceMsgConsumer(internal val activity: TeamChatActivity) : Consumer<Any> {
    override fun accept(o: Any?) {
        val voiceMsg = o as SingleVoiceMsg
        activity.runOnUiThread(ReceiveVoiceMsgRunnable(this, voiceMsg))
    }
}
