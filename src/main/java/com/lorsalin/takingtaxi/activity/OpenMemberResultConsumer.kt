/*
 * Receives the seat-opening reply as an untyped RxJava value, casts it to ContentTeamInfo and
 * hands it to OpenMemberResultRunnable on the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

internal class OpenMemberResultConsumer(private val activity: NewTeamChatActivity) :
    Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread(OpenMemberResultRunnable(activity, contentTeamInfo))

    }
}
