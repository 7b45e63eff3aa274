/*
 * Logs the raw team-info update, casts it to ContentTeamInfo and posts
 * TeamInfoUpdateResultsRunnable on the UI thread; the log runs before the cast, on the delivering
 * thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

internal class TeamInfoUpdateResultsConsumer(private val activity: NewTeamChatActivity) :
    Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        Logger.e("teamInfo = $o")
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(TeamInfoUpdateResultsRunnable(activity, contentTeamInfo))

    }
}
