package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

internal class OpenMemberResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

    /**
     * Any value other than a ContentTeamInfo, null included, makes this cast throw.
     */
    override fun accept(o: Any?) {
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(OpenMemberResultTask(activity, contentTeamInfo))

    }
}
