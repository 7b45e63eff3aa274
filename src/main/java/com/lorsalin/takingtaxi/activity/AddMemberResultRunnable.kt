/*
 * Applies an add-member result on the UI thread: a nonzero code shows a toast, while code 0 stores
 * the returned team on the activity and redraws it.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class AddMemberResultRunnable(val consumer: AddMemberResultConsumer, val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        if (contentTeamInfo?.code != 0) {
            consumer.activity.showToast("小组已出发，不能携带队员")
        } else {
            // With code 0 but null content, run returns here, so the old teamInfo and the display
            // stay as they were.
            consumer.activity.teamInfo = contentTeamInfo?.content?:return
            consumer.activity.setData(consumer.activity.teamInfo)
        }
    }
}
