/*
 * Closes the progress dialog and, only when the result code is 0, overwrites the stored tourId and
 * finishes the activity.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

class GoOutTeamResultRunnable(
    private val consumer: GoOutTeamResultConsumer,
    private val contentVo: ContentVo
) : Runnable {

    override fun run() {
        consumer.activity.closeProgressDialog()
        if (contentVo.code != 0) return

        SharedPreferencesHelper.putString(consumer.activity, "tourId", "")
        consumer.activity.finish()
    }
}
