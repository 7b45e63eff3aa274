package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

class DeleteMemberResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

    override fun accept(o: Any?) {
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(DeleteMemberResultRunnable(this, contentTeamInfo))
    }
}
