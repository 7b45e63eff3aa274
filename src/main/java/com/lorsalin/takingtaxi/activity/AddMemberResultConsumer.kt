/*
 * Receives an add-member result, casts it to ContentTeamInfo and runs AddMemberResultRunnable with
 * it on the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

class AddMemberResultConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    override fun accept(result: Any?) {
        val info = result as ContentTeamInfo
        activity.runOnUiThread(AddMemberResultRunnable(this,info))
    }
}
