package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.functions.Consumer

internal class GoOutTeamResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

    /**
     * The cast runs on the emitting thread. Only the result handling is posted to the UI thread.
     */
    override fun accept(o: Any?) {
        val contentVo = o as ContentVo
        activity.runOnUiThread(GoOutTeamResultTask(activity, contentVo))
    }
}
