package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class CloseMemberResultRunnable(private val consumer: CloseMemberResultConsumer,
                                private val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        val responseFlag = contentTeamInfo.code
        if (null == responseFlag || responseFlag != 0) {
            return
        }
        consumer.activity.teamInfo = contentTeamInfo.content ?: return
        consumer.activity.setData(consumer.activity.teamInfo)
    }
}
