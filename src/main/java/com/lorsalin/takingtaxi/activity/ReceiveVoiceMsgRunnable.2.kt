/*
 * For a voice message with non-null content, finds the sender's nickname by its position in the
 * member id list and passes the message and nickname to the presenter's audioMsg.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.SingleVoiceMsg

internal class ReceiveVoiceMsgRunnable(
    private val consumer: ReceiveVoiceMsgConsumer,
    private val contentVoiceMsg: SingleVoiceMsg
) : Runnable {

    override fun run() {
        if (contentVoiceMsg.content != null) {
            var nickName = ""
            val len = consumer.activity.memberIdList.size
            for (i in 0 until len) {
                // Only a matching userId triggers audioMsg, so a voice message from an id not in
                // the list is dropped; presenter!! throws if the presenter is null.
                if (consumer.activity.memberIdList[i] == contentVoiceMsg.userId) {
                    nickName = consumer.activity.memberNameList[i]
                    consumer.activity.presenter!!.audioMsg(contentVoiceMsg, nickName)
                    break
                }
            }

        }
    }
}
