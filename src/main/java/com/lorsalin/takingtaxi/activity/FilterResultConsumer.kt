/*
 * Logs each received value, casts it to ContentFilterInfo and posts a FilterResultRunnable onto
 * the activity's UI thread; the runnable reaches the activity through this consumer's public
 * field.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentFilterInfo

import io.reactivex.functions.Consumer

class FilterResultConsumer(val activity: TeamChatActivity) : Consumer<Any> {

    override fun accept(o: Any?) {
        Logger.e("filterInfo = $o")
        // A null or other-typed value makes this cast throw, so no runnable is posted.
        val filterInfo: ContentFilterInfo = o as ContentFilterInfo
        activity.runOnUiThread(
            FilterResultRunnable(
                this,
                filterInfo
            )
        )
    }
}
