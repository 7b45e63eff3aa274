/*
 * Logs the raw team-info reply, casts it to ContentTeamInfo and posts TeamInfoResultsRunnable on
 * the UI thread; the log runs on the delivering thread, before the cast.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

internal class TeamInfoResultsConsumer(private val activity: NewTeamChatActivity) :
    Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        Logger.e("teamInfo = $o")
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(TeamInfoResultsRunnable(activity, contentTeamInfo))

    }
}
