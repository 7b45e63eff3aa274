/*
 * Closes the progress dialog on the UI thread, then acts on the team info code. Zero opens the
 * team chat screen with tourType 2 and finishes this one, while a null or any other code shows a
 * toast that the invite was not accepted.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.content.Intent

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class TeamInfoStartRunnable(private val consumer: TeamInfoStartConsumer, private val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        consumer.activity.closeProgressDialog()
        if (null != contentTeamInfo.code && 0 == contentTeamInfo.code) {
            val bundle = Bundle()
            bundle.putInt("tourType", 2)
            val intent = Intent()
            intent.setClass(consumer.activity, NewTeamChatActivity::class.java)
            intent.putExtras(bundle)
            consumer.activity.startActivity(intent)
            consumer.activity.finish()
        } else {
            consumer.activity.showToast("对方未接受组团邀请")
        }
    }
}
