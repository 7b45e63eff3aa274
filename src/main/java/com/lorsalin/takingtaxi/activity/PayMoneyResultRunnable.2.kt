/*
 * On a payment result with code 0, builds a FindOldTeam from the stored userId and tourId and
 * passes it to the socket manager of MainActivity2's instance. It then calls oldTeamInfoResults on
 * the activity and shows a pay dialog with the content's text; other codes do nothing.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.showame.setting.utils.SharedPreferencesHelper

class PayMoneyResultRunnable(
    private val consumer: PayMoneyResultConsumer,
    private val contentVo: ContentVo
) : Runnable {

    override fun run() {
        if (contentVo.code == 0) {
            // 成功
            val user: Int = SharedPreferencesHelper.getInt(consumer.activity, "userId")
            val serial: String = SharedPreferencesHelper.getString(consumer.activity, "tourId")
            val team = FindOldTeam(user, serial)
            // The !! throws if MainActivity2 has no current instance, so the reload and dialog
            // below are then skipped.
            MainActivity2.getInstance()!!.getSocketManager().findOldTeam(team)
            // 重新请求队伍信息
            consumer.activity.oldTeamInfoResults()
            consumer.activity.showPayDialog(contentVo.content.toString())
        }
    }
}
