/*
 * Applies a team-info update reply on the UI thread: only code 0 with non-null content replaces
 * the stored team, requests offline messages and then refreshes the view.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

internal class TeamInfoUpdateResultsRunnable(private val activity: NewTeamChatActivity, private val contentTeamInfo: ContentTeamInfo) :
    Runnable {
    override fun run() {
        if (contentTeamInfo.code != null && contentTeamInfo.code == 0) {
            Logger.e("以上是小队信息更新数据--------------")
            if (contentTeamInfo.content == null) return
            activity.teamInfo = contentTeamInfo.content!!
            activity.requestOfflineMsg()//请求离线消息
            activity.setData(activity.teamInfo)
        }
    }
}
