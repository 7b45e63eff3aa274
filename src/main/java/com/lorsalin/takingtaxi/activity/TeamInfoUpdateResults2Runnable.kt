/*
 * Applies a team-info update reply on the UI thread: on code 0 with content, it stores the new
 * team, requests offline messages, then refreshes the view; anything else is ignored.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

internal class TeamInfoUpdateResults2Runnable(private val activity: NewTeamChatActivity, private val contentTeamInfo: ContentTeamInfo) :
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
