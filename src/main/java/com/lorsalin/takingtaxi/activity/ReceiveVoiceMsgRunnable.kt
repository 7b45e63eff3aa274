/*
 * Hides the tip view and hands an incoming voice message with its sender's name to the presenter's
 * audioMsg.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import com.lorsalin.takingtaxi.vo.GroupVoiceMsg

internal class ReceiveVoiceMsgRunnable(private val activity: NewTeamChatActivity, private val contentVoiceMsg: GroupVoiceMsg) :
    Runnable {
    override fun run() {
        activity.tvtip.visibility = View.GONE
        val voiceMsg = contentVoiceMsg.content
        if (voiceMsg != null) {
            // Names come from memberNameList at the index where memberIdList matches the sender; a
            // sender not in the list produces no call.
            for (i in activity.memberIdList.indices) {
                if (activity.memberIdList[i].toInt() == voiceMsg.userId) {
                    activity.presenter!!.audioMsg(voiceMsg, activity.memberNameList[i])
                    break
                }
            }
        }
    }
}
