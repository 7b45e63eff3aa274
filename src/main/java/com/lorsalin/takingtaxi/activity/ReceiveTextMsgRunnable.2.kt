/*
 * Runs on the UI thread for a text message whose content is non-null, and finds the sender's
 * nickname by matching the sender id against the activity's member id list.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTextMsg

internal class ReceiveTextMsgRunnable(
    private val consumer: ReceiveTextMsgConsumer,
    private val contentTextMsg: ContentTextMsg
) : Runnable {

    override fun run() {
        val resp = contentTextMsg.content
        if (resp != null) {
            var nickName = ""
            val len = consumer.activity.memberIdList.size
            for (i in 0 until len) {
                // The first matching id ends the scan, and its name comes from memberNameList at
                // the same index; if nothing matches, the nickname stays empty.
                if (resp.senderId == consumer.activity.memberIdList[i]) {
                    nickName = consumer.activity.memberNameList[i]
                    break
                }
            }

        }
    }
}
