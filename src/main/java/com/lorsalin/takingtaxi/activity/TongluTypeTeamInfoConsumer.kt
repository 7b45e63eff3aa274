/*
 * Reloads friend data on the UI thread when a team-info update arrives with code 0; a missing code
 * or any other code is ignored.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import io.reactivex.functions.Consumer

internal class TongluTypeTeamInfoConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        // Any payload other than ContentTeamInfo makes this cast throw.
        val contentTeamInfo = o as ContentTeamInfo
        activity.runOnUiThread {
            if (contentTeamInfo.code != null && contentTeamInfo.code == 0) {
                Logger.e("以上是小队信息更新数据--------------")
                activity.getTongluFriend()
            }
        }

    }
}
