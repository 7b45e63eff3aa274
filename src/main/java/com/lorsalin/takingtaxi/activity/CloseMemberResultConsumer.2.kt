/*
 * Casts each emitted value to ContentTeamInfo, failing for null or any other type, and runs a
 * CloseMemberResultRunnable with it on the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class CloseMemberResultConsumer(var activity: TeamChatActivity) : Consumer<Any> {
    override fun accept(t: Any?) {
        activity.runOnUiThread(CloseMemberResultRunnable(this, t as ContentTeamInfo))
    }

}
