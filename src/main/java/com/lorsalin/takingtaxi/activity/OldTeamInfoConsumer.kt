/*
 * Logs each received value, casts it to ContentTeamInfo and posts an OldTeamInfoRunnable holding
 * it and this consumer onto the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

class OldTeamInfoConsumer(val activity: TeamChatActivity) : Consumer<Any> {

    override fun accept(o: Any?) {

        Logger.e("teamInfo = $o")
        val teamInfo = o as ContentTeamInfo
        activity.runOnUiThread(
            OldTeamInfoRunnable(
                this,
                teamInfo
            )
        )
    }
}
