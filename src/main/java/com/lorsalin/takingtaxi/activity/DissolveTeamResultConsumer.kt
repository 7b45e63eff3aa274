/*
 * Receives a dissolve-team result, casts it to ContentNo and runs DissolveTeamResultRunnable with
 * it on the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentNo
import io.reactivex.functions.Consumer

class DissolveTeamResultConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    override fun accept(result: Any?) {
        val contentVo = result as ContentNo
        activity.runOnUiThread(DissolveTeamResultRunnable(this, contentVo))
    }
}
