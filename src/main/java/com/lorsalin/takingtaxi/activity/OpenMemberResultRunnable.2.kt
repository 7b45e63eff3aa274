/*
 * Replaces the activity's teamInfo and calls setData only when the code is 0 and content is
 * present; any other result leaves the activity unchanged.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class OpenMemberResultRunnable(
    private val consumer: OpenMemberResultConsumer,
    private val contentTeamInfo: ContentTeamInfo
) : Runnable {

    override fun run() {
        val code: Int? = contentTeamInfo.code
        if (code == null || code != 0) return

        val activity = consumer.activity
        if (null == contentTeamInfo.content) return
        activity.teamInfo = contentTeamInfo.content!!

        // 设置数据
        activity.setData(activity.teamInfo)
    }
}
