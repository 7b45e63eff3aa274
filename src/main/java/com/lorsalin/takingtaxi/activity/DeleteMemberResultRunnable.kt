/*
 * On code 0 with non-null content, stores the returned team on the activity and redraws it; a
 * nonzero code or null content changes nothing.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class DeleteMemberResultRunnable(val consumer: DeleteMemberResultConsumer, val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        if (contentTeamInfo.code == 0) {
            consumer.activity.teamInfo = contentTeamInfo.content?:return
            consumer.activity.setData(consumer.activity.teamInfo)
        }
    }
}
