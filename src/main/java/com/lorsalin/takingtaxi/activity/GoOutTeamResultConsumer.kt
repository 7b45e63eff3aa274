/*
 * Receives a leave-team result, casts it to ContentVo and runs GoOutTeamResultRunnable with it on
 * the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import io.reactivex.functions.Consumer

class GoOutTeamResultConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    override fun accept(result: Any?) {
        val contentVo = result as ContentVo
        activity.runOnUiThread(GoOutTeamResultRunnable(this,contentVo))
    }
}
