/*
 * Receives a close-seats result, casts it to ContentTeamInfo and runs CloseMemberResultRunnable
 * with it on the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class CloseMemberResultConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    override fun accept(result: Any?) {
        val info = result as ContentTeamInfo
        activity.runOnUiThread(CloseMemberResultRunnable(this,info))
    }
}
