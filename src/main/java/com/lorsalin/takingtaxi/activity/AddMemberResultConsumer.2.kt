/*
 * Casts each emitted value to ContentTeamInfo, which fails at the cast for null or any other type,
 * and posts an AddMemberResultRunnable to the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

/**
 * 添加小组成员
 */
class AddMemberResultConsumer(var activity: TeamChatActivity) : Consumer<Any> {
    override fun accept(t: Any?) {
        activity.runOnUiThread(AddMemberResultRunnable(this, t as ContentTeamInfo))
    }
}
