/*
 * Closes the progress dialog on the UI thread, then acts on the team info code: zero hands the
 * chat partner back to the caller and finishes, and minus one shows a team-full toast.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class TeamInfoResultRunnable(private val consumer: TeamInfoResultConsumer, private val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        consumer.activity.closeProgressDialog()
        if (null != contentTeamInfo.code && 0 == contentTeamInfo.code) {
            val intent = Intent()
            intent.putExtra("userId", consumer.activity.usersId)
            intent.putExtra("name", consumer.activity.chatName)
            // The caller receives result code 111 with userId and name extras; a null or other
            // code does nothing after the dialog closes.
            consumer.activity.setResult(111, intent)
            consumer.activity.finish()
        } else if (null != contentTeamInfo.code && -1 == contentTeamInfo.code) {//组团人数已满
            consumer.activity.showToast("组团人数已满，请另外再组团，谢谢！")
        }
    }
}
