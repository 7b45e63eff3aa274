/*
 * Logs a team-lookup result, casts it to ContentTeamInfo and runs OldTeamInfoResultsRunnable with
 * it on the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class OldTeamInfoResultsConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    override fun accept(result: Any?) {
        Logger.e("teamInfo = "+result)
        val contentTeam = result as ContentTeamInfo
        activity.runOnUiThread(OldTeamInfoResultsRunnable(this,contentTeam))
    }
}
