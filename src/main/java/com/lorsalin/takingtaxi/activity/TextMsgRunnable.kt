/*
 * Hands a text message's content to the presenter with type 0 and the chat name, and skips a null
 * content.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg

class TextMsgRunnable(private val consumer: TextMsgConsumer, private val contentTextMsg: ContentSingleTextMsg) : Runnable {

    override fun run(){
        contentTextMsg.content?.let {
            consumer.activity.presenter!!.obtainMsg(it, 0, consumer.activity.chatName)
        }
    }
}
