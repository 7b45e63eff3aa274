/*
 * Applies a seat-opening reply on the UI thread: only code 0 changes anything, marking seats open,
 * swapping the title icon and refreshing the team view from the returned content.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

internal class OpenMemberResultRunnable(private val activity: NewTeamChatActivity, private val contentTeamInfo: ContentTeamInfo) :
    Runnable {
    override fun run() {
        if (contentTeamInfo.code != null && contentTeamInfo.code == 0) {
            activity.seatOpen = true//座位是否打开
            Logger.e("打开成功后座位状态 == " + activity.seatOpen!!)
            activity.mTitleView.setRightImg2(R.mipmap.seat_no_bg)
            // With null content, the seat flag and icon stay changed; only the team refresh and
            // toast are skipped.
            if (contentTeamInfo.content == null) return
            activity.teamInfo = contentTeamInfo.content!!
            activity.setData(activity.teamInfo)
            activity.dialogToast("剩余座位已开启，将继续新增同路人")
        }
    }
}
