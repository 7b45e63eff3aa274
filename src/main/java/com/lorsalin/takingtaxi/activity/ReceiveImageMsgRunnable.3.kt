package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTextMsg

internal class ReceiveImageMsgRunnable(private val consumer: ReceiveImageMsgConsumer,
                                       private val contentTextMsg: ContentTextMsg) : Runnable {

    override fun run() {

        // Messages without content are dropped.
        val content = contentTextMsg.content ?: return
        // Look up the sender's nickname among the team members
        var teamMemberName: String? = null
        val size = consumer.activity.memberIdList.size
        // The first matching seat wins; an unknown sender leaves teamMemberName null.
        for (i in 0 until size) {
            if (content.senderId == consumer.activity.memberIdList[i]) {
                teamMemberName = consumer.activity.memberNameList[i]
                break
            }
        }


    }
}
