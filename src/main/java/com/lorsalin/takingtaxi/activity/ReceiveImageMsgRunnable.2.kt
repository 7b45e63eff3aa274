/*
 * Runs on the UI thread for an image message whose content is non-null, and finds the sender's
 * nickname by matching the sender id against the activity's member id list.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTextMsg

internal class ReceiveImageMsgRunnable(
    private val consumer: ReceiveImageMsgConsumer,
    private val contentTextMsg: ContentTextMsg
) : Runnable {

    override fun run() {
        val resp = contentTextMsg.content
        if (resp != null) {
            var nickName = ""
            val len = consumer.activity.memberIdList.size
            for (i in 0 until len) {
                // memberNameList is read at the same index as the matching id, so the two lists
                // must stay parallel and of equal length.
                if (resp.senderId == consumer.activity.memberIdList[i]) {
                    nickName = consumer.activity.memberNameList[i]
                    break
                }
            }
        }
    }
}
