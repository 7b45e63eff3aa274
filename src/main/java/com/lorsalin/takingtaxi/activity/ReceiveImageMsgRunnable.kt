/*
 * Hides the tip view, then passes an incoming image message and its sender's name to the
 * presenter.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg

internal class ReceiveImageMsgRunnable(private val activity: NewTeamChatActivity, private val contentTextMsg: ContentSingleTextMsg) :
    Runnable {
    override fun run() {
        activity.tvtip.visibility = View.GONE
        val imageMsg = contentTextMsg.content
        if (imageMsg != null) {
            // memberIdList and memberNameList are read as parallel lists: the index of the
            // matching id picks the name, and a sender not found is dropped.
            for (i in activity.memberIdList.indices) {
                if (imageMsg.userId == activity.memberIdList[i].toInt()) {
                    val name = activity.memberNameList[i]
                    // Type argument 1 here; the text handler passes 0.
                    activity.presenter!!.obtainMsgTeam(imageMsg, 1, name)
                    return
                }
            }
        }
    }
}
