/*
 * Closes the progress dialog on every result, then redraws the activity from the returned team
 * only when code is 0 and content is non-null.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class ChangeResultRunnable(val consumer: ChangeResultConsumer, val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        consumer.activity.closeProgressDialog()
        if (contentTeamInfo.code != 0) {
            return
        }
        consumer.activity.setData(contentTeamInfo.content?:return)
    }
}
