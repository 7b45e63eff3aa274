/*
 * Casts each received value to ContentTeamInfo and posts an OpenMemberResultRunnable, holding it
 * and this consumer, onto the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

class OpenMemberResultConsumer(
    val activity: TeamChatActivity
) : Consumer<Any> {

    override fun accept(o: Any?) {
        val contentTeamInfo: ContentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(
            OpenMemberResultRunnable(
                this,
                contentTeamInfo
            )
        )
    }
}
