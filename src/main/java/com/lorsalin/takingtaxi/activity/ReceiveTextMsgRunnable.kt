/*
 * Hides the tip view, then passes an incoming text message and its sender's name to the presenter.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg

internal class ReceiveTextMsgRunnable(private val activity: NewTeamChatActivity, private val contentTextMsg: ContentSingleTextMsg) :
    Runnable {
    override fun run() {
        activity.tvtip.visibility = View.GONE
        val textMsg = contentTextMsg.content
        if (textMsg != null) {
            // The same index is used in memberIdList and memberNameList, so a matching id at
            // position i yields the name at i; unmatched senders are dropped.
            for (i in activity.memberIdList.indices) {
                if (textMsg.userId == activity.memberIdList[i].toInt()) {
                    val name = activity.memberNameList[i]
                    // Type argument 0 here; the image handler passes 1.
                    activity.presenter!!.obtainMsgTeam(textMsg, 0, name)
                    break
                }
            }
        }
    }
}
