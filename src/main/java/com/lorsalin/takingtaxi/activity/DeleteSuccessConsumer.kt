/*
 * Receives a delete result, casts it to ContentTeamInfo and runs DeleteSuccessRunnable with it on
 * the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class DeleteSuccessConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    override fun accept(result: Any?) {
        val contentTeam = result as ContentTeamInfo
        activity.runOnUiThread(DeleteSuccessRunnable(this,contentTeam))
    }
}
