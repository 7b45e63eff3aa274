/*
 * RxJava consumer that logs a team-info result, casts it to ContentTeamInfo and posts an
 * OldTeamInfoResultTask to the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

internal class OldTeamInfoResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

    override fun accept(o: Any?) {
        Logger.e("teamInfo = $o")
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(OldTeamInfoResultTask(activity, contentTeamInfo))
    }

}
