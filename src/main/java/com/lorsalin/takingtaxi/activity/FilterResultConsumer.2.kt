package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentFilterInfo

import io.reactivex.functions.Consumer

internal class FilterResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

    /**
     * Logs before casting, so an unexpected value still reaches the log when the cast then throws.
     */
    override fun accept(o: Any?) {

        Logger.e("filterInfo = $o")
        val filterInfo = o as ContentFilterInfo
        activity.runOnUiThread(FilterResultTask(activity, filterInfo))
    }
}
