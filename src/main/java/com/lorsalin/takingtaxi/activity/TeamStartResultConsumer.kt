/*
 * Passes each ContentVo emitted to this RxJava consumer onto the activity's UI thread through
 * TeamStartResultRunnable.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import io.reactivex.functions.Consumer

class TeamStartResultConsumer(val activity: TeamChatActivity) : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        // Null or non-ContentVo values make this cast throw.
        val vo: ContentVo = o as ContentVo
        activity.runOnUiThread(TeamStartResultRunnable(this, vo))
    }
}
