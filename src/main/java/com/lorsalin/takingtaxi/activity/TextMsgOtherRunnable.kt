/*
 * Hands a text message's content to the presenter with type 1 and the chat name, and skips a null
 * content.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg

class TextMsgOtherRunnable(private val consumer: TextMsgOtherConsumer, private val contentTextMsg: ContentSingleTextMsg) : Runnable {

    override fun run(){
        contentTextMsg.content?.let {
            consumer.activity.presenter!!.obtainMsg(it, 1, consumer.activity.chatName)
        }
    }
}
