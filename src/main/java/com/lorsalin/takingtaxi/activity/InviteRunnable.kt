package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleInvite

class InviteRunnable(private val consumer: InviteConsumer, private val contentVoiceMsg: ContentSingleInvite) : Runnable {

    override fun run() {
        contentVoiceMsg.content?.let {
            // Same presenter call as InviteAltRunnable; only the owning consumer differs.
            consumer.activity.presenter!!.inviteMsg(it, consumer.activity.chatName)
        }
    }
}
