/*
 * Restores a team after the progress dialog closes: a nonzero code finishes the activity, while
 * code 0 stores the team, requests offline messages, redraws, and for tourType 1 shows the QR-code
 * dialog.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

class OldTeamInfoResultsRunnable(
        val consumer: OldTeamInfoResultsConsumer,
        val contentTeamInfo: ContentTeamInfo
) : Runnable {

    override fun run() {
        consumer.activity.closeProgressDialog()

        if (contentTeamInfo.code != 0) {
            consumer.activity.finish()
            return
        }

        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        // With code 0 but null content, run returns here: the activity stays open with no team
        // stored, no offline-message request and no redraw.
        consumer.activity.teamInfo = contentTeamInfo.content?:return
        consumer.activity.requestOfflineMsg()
        consumer.activity.setData(consumer.activity.teamInfo)
        val userId =
                SharedPreferencesHelper.getInt(consumer.activity,"userId")
        if (consumer.activity.teamInfo.tourType == 1) {
            consumer.activity.showQrcodeDialog()
        }
    }
}
