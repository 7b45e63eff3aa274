package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleAudioMsg

class AudioMsgRunnable(private val consumer: AudioMsgConsumer, private val contentVoiceMsg: ContentSingleAudioMsg) : Runnable {

    override fun run(){
        contentVoiceMsg.content?.let {
            // Presenter must be non-null when a message arrives, or this throws.
            consumer.activity.presenter!!.audioMsg(it, consumer.activity.chatName)
        }
    }
}
