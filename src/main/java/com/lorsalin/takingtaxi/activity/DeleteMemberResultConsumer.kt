/*
 * Receives a remove-member result, casts it to ContentTeamInfo and runs DeleteMemberResultRunnable
 * with it on the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class DeleteMemberResultConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    override fun accept(result: Any?) {
        val info = result as ContentTeamInfo
        activity.runOnUiThread(DeleteMemberResultRunnable(this,info))
    }
}
