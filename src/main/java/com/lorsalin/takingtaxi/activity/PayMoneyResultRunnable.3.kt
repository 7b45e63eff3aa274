package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.showame.setting.utils.SharedPreferencesHelper

internal class PayMoneyResultRunnable(private val consumer: PayMoneyResultConsumer,
                                      private val contentVo: ContentVo) : Runnable {

    override fun run() {

        // Only code 0 acts; any other code is ignored with no message shown.
        if (contentVo.code == 0) {
            val userId = SharedPreferencesHelper.getInt(consumer.activity, "userId")
            // tourId is the value SetFilterResultRunnable stores after a successful filter result.
            val tourId = SharedPreferencesHelper.getString(consumer.activity, "tourId")
            val findOldTeam = FindOldTeam(userId, tourId)
            MainActivity2.getInstance()!!.socketManager.findOldTeam(findOldTeam)
            consumer.activity.oldTeamInfoResults()

            consumer.activity.showPayDialog(contentVo.content.toString())
        }
    }
}
