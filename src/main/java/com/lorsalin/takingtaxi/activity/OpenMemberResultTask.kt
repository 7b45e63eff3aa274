/*
 * Runnable for an open-member response: on code 0 with content, it replaces the activity's
 * teamInfo and rebinds it through setData, and otherwise it changes nothing.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

internal class OpenMemberResultTask(private val activity: TeamChatActivity2, private val contentTeamInfo: ContentTeamInfo) : Runnable {
    override fun run() {
        if (contentTeamInfo.code != null && contentTeamInfo.code == 0) {
            val content = contentTeamInfo.content
            if (content == null) {
                return
            }
            activity.teamInfo = content
            activity.setData(activity.teamInfo)
        }
    }
}
