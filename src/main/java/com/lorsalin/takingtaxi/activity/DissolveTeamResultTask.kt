/*
 * Runnable for a dissolve-team response: on code 0 it clears the saved tourId preference and
 * finishes the activity, while a null or other code leaves everything unchanged.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentNo
import com.showame.setting.utils.SharedPreferencesHelper

internal class DissolveTeamResultTask(private val activity: TeamChatActivity2,
                                      private val contentVo: ContentNo) : Runnable {

    override fun run() {
        if (contentVo.code != null && contentVo.code == 0) {
            Logger.e("-----------小队解散了----------")
            SharedPreferencesHelper.putString(activity, "tourId", "")
            activity.finish()
        }
    }
}
