/*
 * Casts an incoming RxJava voice message to GroupVoiceMsg and posts ReceiveVoiceMsgRunnable on the
 * activity's UI thread for playback handling.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.GroupVoiceMsg
import io.reactivex.functions.Consumer

internal class ReceiveVoiceMsgConsumer(private val activity: NewTeamChatActivity) :
    Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentVoiceMsg = o as GroupVoiceMsg
        activity.runOnUiThread(ReceiveVoiceMsgRunnable(activity, contentVoiceMsg))
    }
}
