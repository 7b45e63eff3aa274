package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentNo

import io.reactivex.functions.Consumer

internal class DissolveTeamResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

    /**
     * Any value other than a ContentNo, null included, makes this cast throw.
     */
    override fun accept(o: Any?) {
        val contentNo = o as ContentNo
        activity.runOnUiThread(DissolveTeamResultTask(activity, contentNo))

    }
}
