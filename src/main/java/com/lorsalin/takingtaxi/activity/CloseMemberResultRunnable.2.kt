/*
 * On a close-team reply whose code is 0 and whose content is non-null, replaces the activity's
 * teamInfo and redraws it through setData. Any other reply is dropped without a message, and the
 * per-seat lists, points and avatars are left as they were.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

/**
 * 关闭小组功能
 */

class CloseMemberResultRunnable(var consumer: CloseMemberResultConsumer, val contentTeamInfo: ContentTeamInfo) : Runnable {
    override fun run() {
        val code = contentTeamInfo.getCode()
        if (null != code) {
            if (0 == code) {
                consumer.activity.teamInfo = contentTeamInfo.getContent()?:return
                consumer.activity.setData(consumer.activity.teamInfo)
            }
        }
    }

}
