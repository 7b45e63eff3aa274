/*
 * On code 0, marks the seats closed, stores and redraws the team, shows a dialog message and swaps
 * the title bar's second right image; other codes change nothing.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class CloseMemberResultRunnable(val consumer: CloseMemberResultConsumer, val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        if (contentTeamInfo.code == 0) {
            consumer.activity.seatOpen = false
            // Null content returns here after seatOpen is already false, so the flag changes with
            // no redraw, message or icon swap.
            consumer.activity.teamInfo = contentTeamInfo.content?:return
            consumer.activity.setData(consumer.activity.teamInfo)
            consumer.activity.dialogToast("已关闭剩余座位，团长可以开始叫车")
            consumer.activity.mTitleView.setRightImg2(R.mipmap.seat_ho_bg)
        }
    }
}
