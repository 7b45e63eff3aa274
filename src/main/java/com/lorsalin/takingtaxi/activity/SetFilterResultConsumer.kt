/*
 * Casts each emitted item to a ContentTeamInfo and posts it to the activity's UI thread, wrapped
 * in a SetFilterResultRunnable.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

class SetFilterResultConsumer(internal val activity: TeamChatActivity) : Consumer<Any> {

    override fun accept(o: Any?) {
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(SetFilterResultRunnable(this, contentTeamInfo))
    }
}
