/*
 * On code 0, logs the dissolve, writes an empty string over the saved "tourId" preference and
 * finishes the activity; any other code leaves the screen open.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentNo
import com.showame.setting.utils.SharedPreferencesHelper

class DissolveTeamResultRunnable(
        val consumer: DissolveTeamResultConsumer,
        val contentVo: ContentNo
) : Runnable {

    override fun run() {
        if (contentVo.code == 0) {
            Logger.e("-----------小队解散了----------")
            SharedPreferencesHelper.putString(consumer.activity, "tourId", "")
            consumer.activity.finish()
        }
    }
}
