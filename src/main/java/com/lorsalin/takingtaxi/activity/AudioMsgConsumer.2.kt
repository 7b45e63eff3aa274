package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleAudioMsg
import io.reactivex.functions.Consumer

class AudioMsgConsumer(val activity: SingleChatActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentAudioMsg = o as ContentSingleAudioMsg
        // Audio from other users is ignored; null content throws before the UI hop.
        if (activity.usersId == contentAudioMsg.content!!.userId) {
            activity.runOnUiThread(AudioMsgRunnable(this, contentAudioMsg))
        }
    }
}
