package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

class InviteConsumer(val activity: SingleChatActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentVoiceMsg = o as ContentSingleInvite
        // Invites from anyone but the open chat partner are dropped without feedback.
        if (activity.usersId == contentVoiceMsg.content!!.userId) {
            activity.runOnUiThread(InviteRunnable(this,contentVoiceMsg))
        }
    }
}
