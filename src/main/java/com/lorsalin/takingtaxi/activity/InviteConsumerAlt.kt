/*
 * Casts each event to an invite and, only when its user id matches the activity's, posts the
 * presenter call to the UI thread; a null content throws.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

class InviteConsumerAlt(val activity: SingleChatActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentVoiceMsg = o as ContentSingleInvite
        if (activity.usersId == contentVoiceMsg.content!!.userId) {
            activity.runOnUiThread(InviteAltRunnable(this,contentVoiceMsg))
        }
    }
}
