/*
 * Closes the progress dialog on every result, and on code 0 writes an empty string over the saved
 * "tourId" preference and finishes the activity; other codes keep it open.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

class GoOutTeamResultRunnable(
        val consumer: GoOutTeamResultConsumer,
        val contentVo: ContentVo
) : Runnable {

    override fun run() {
        consumer.activity.closeProgressDialog()
        if (contentVo.code == 0) {
            SharedPreferencesHelper.putString(consumer.activity, "tourId", "")
            consumer.activity.finish()
        }
    }
}
