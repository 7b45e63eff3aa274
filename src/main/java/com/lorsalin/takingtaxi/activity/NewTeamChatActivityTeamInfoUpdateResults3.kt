/*
 * RxJava consumer that casts each value to ContentTeamInfo and applies it on the UI thread,
 * storing the team, requesting offline messages and refreshing the screen.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

internal class NewTeamChatActivityTeamInfoUpdateResults3<T>(private val activity: NewTeamChatActivity) : Consumer<T> {

    override fun accept(t: T) {
        Logger.e("teamInfo = $t")
        val info = t as ContentTeamInfo
        activity.runOnUiThread { if (info.code != 0) {

            return@runOnUiThread
        }
            Logger.e("以上是小队信息更新数据--------------")
            // Null content ends the block here, so teamInfo keeps its old value and no offline
            // request or refresh happens.
            activity.teamInfo = info.content ?: return@runOnUiThread
            activity.requestOfflineMsg()
            activity.setData(activity.teamInfo)
        }
    }
}
