/*
 * Runnable for a leave-team response: it always closes the progress dialog, then on code 0 clears
 * the saved tourId and finishes the activity.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

internal class GoOutTeamResultTask(private val activity: TeamChatActivity2, private val contentVo: ContentVo) : Runnable {

    override fun run() {

        activity.closeProgressDialog()
        if (contentVo.code == 0) {
            SharedPreferencesHelper.putString(activity, "tourId", "")
            activity.finish()
        }
    }
}
