package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.SingleVoiceMsg

internal class ReceiveVoiceMsgRunnable(private val consumer: ReceiveVoiceMsgConsumer,
                                       private val contentVoiceMsg: SingleVoiceMsg) : Runnable {

    override fun run() {
        // Messages with null content are dropped.
        if (contentVoiceMsg.content == null) {
            return
        }

        val size = consumer.activity.memberIdList.size

        // Only messages from a known team member are played
        for (i in 0 until size) {
            // Lookup relies on memberNameList matching memberIdList seat by seat; the first match
            // wins.
            if (consumer.activity.memberIdList[i] == contentVoiceMsg.userId) {
                consumer.activity.presenter!!.audioMsg(contentVoiceMsg, consumer.activity.memberNameList[i])

                break
            }
        }
    }
}
