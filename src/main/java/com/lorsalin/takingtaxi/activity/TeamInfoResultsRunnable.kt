/*
 * Handles the initial team-info reply on the UI thread: a missing or nonzero code closes the
 * activity, while code 0 loads the team into the view.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

internal class TeamInfoResultsRunnable(private val activity: NewTeamChatActivity, private val contentTeamInfo: ContentTeamInfo) :
    Runnable {
    override fun run() {
        if (contentTeamInfo.code == null || contentTeamInfo.code != 0) {
            // Result 111 is set only when tourId is non-null; otherwise the activity finishes with
            // no result set here.
            if (activity.tourId != null) {
                activity.setResult(111, Intent().putExtra("data", "123"))
            }
            activity.finish()
        } else {
            activity.closeProgressDialog()//取消进度条
            Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
            // The progress dialog is already closed when content is null.
            if (contentTeamInfo.content == null) return
            activity.teamInfo = contentTeamInfo.content!!
            activity.setData(activity.teamInfo)
            // tourType 1 with memberNum 1 shows the QR code dialog; memberNum 2 does not.
            if (activity.teamInfo.tourType == 1 && activity.teamInfo.memberNum == 1) {
                activity.showQrcodeDialog()
            }
        }
    }
}
