/*
 * Casts each received value to ContentNo and posts a DissolveTeamResultRunnable holding it and
 * this consumer onto the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentNo

import io.reactivex.functions.Consumer

class DissolveTeamResultConsumer(private val activity: TeamChatActivity) : Consumer<Any> {

    override fun accept(o: Any?) {
        val no = o as ContentNo
        activity.runOnUiThread(
            DissolveTeamResultRunnable(
                this,
                no
            )
        )
    }
}
