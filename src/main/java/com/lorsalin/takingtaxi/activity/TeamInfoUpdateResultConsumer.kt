package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import io.reactivex.functions.Consumer

/**
 * <p>描述：type:结果显示
 * <p>
 */
class TeamInfoUpdateResultConsumer: Consumer<Any> {
    var activity: TeamChatActivity //上下文
    constructor(activity: TeamChatActivity) {
        this.activity = activity
    }

    /**
     * Casts the value and hands it to the UI thread. A null value or one that is not a
     * ContentTeamInfo throws here.
     */
    override fun accept(value: Any?) {
        Logger.e("teamInfo = "+value)
        var contentTeamInfo: ContentTeamInfo = value as ContentTeamInfo
        activity.runOnUiThread(TeamInfoUpdateResultRunnable(this, contentTeamInfo))
    }

}
