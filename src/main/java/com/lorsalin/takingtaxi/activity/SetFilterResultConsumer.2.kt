package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

internal class SetFilterResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {


    override fun accept(o: Any?) {
        // A non-ContentTeamInfo event throws here; the result is then handled on the UI thread.
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(SetFilterResultRunnable(this, contentTeamInfo))
    }
}
