/*
 * Casts each emitted value to ContentTeamInfo, failing for null or any other type, and posts a
 * DeleteMemberResultRunnable to the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class DeleteMemberResultConsumer(var activity: TeamChatActivity) : Consumer<Any> {
    override fun accept(t: Any?) {
        activity.runOnUiThread(DeleteMemberResultRunnable(this, t as ContentTeamInfo))
    }
}
