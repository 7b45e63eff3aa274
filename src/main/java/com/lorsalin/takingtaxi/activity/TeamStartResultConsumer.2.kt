package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.functions.Consumer

internal class TeamStartResultConsumer(val activity: TeamChatActivity2) : Consumer<Any?> {

    override fun accept(o: Any?) {
        // Null or non-ContentVo input throws.
        val contentVo = o as ContentVo
        // Toast must run on the UI thread.
        activity.runOnUiThread(TeamStartResultRunnable(this, contentVo))
    }
}
