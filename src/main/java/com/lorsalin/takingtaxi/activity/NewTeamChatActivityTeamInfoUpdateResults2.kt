/*
 * RxJava consumer that logs each value, casts it to ContentTeamInfo (any other type throws
 * ClassCastException) and posts it to a Runnable on the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

internal class NewTeamChatActivityTeamInfoUpdateResults2<T>(private val activity: NewTeamChatActivity) : Consumer<T> {

    override fun accept(t: T) {
        Logger.e("teamInfo = $t")
        val info = t as ContentTeamInfo
        activity.runOnUiThread(TeamInfoUpdateResults2Runnable(activity, info))
    }
}
