/*
 * Handles a delete result: a nonzero code passes the content, as a string, to T.showMine; code 0
 * reloads the old team when isDelete is set.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class DeleteSuccessRunnable(
        val consumer: DeleteSuccessConsumer,
        val contentVo: ContentTeamInfo
) : Runnable {

    override fun run() {
        if (contentVo?.code != 0) {
            T.showMine("${contentVo.content}")
        } else {
            if (consumer.activity.isDelete) {
                consumer.activity.getOldTeam()
                // Cleared after the reload, so a further success result skips getOldTeam while the
                // flag stays false.
                consumer.activity.isDelete = false
            }
        }
    }
}
