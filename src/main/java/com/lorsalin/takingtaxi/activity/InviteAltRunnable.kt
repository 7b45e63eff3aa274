/*
 * Passes an invite's content and the activity's chat name to its presenter, and does nothing when
 * the content is null.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleInvite

class InviteAltRunnable(private val consumer: InviteConsumerAlt, private val contentVoiceMsg: ContentSingleInvite) : Runnable {

    override fun run() {
        contentVoiceMsg.content?.let {
            consumer.activity.presenter!!.inviteMsg(it, consumer.activity.chatName)
        }
    }
}
