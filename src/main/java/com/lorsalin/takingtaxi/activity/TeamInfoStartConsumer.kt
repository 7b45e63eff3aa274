/*
 * Casts each incoming event to team info and posts it to the UI thread, where the start runnable
 * acts on its code.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class TeamInfoStartConsumer(val activity: SingleChatActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(TeamInfoStartRunnable(this,contentTeamInfo))
    }
}
