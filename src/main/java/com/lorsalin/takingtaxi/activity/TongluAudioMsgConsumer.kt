/*
 * Casts each received item to ContentSingleAudioMsg and, when its friendId matches the signed-in
 * user's id, runs TongluTypeVoiceRunnable with it on the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.vo.ContentSingleAudioMsg
import io.reactivex.functions.Consumer

/**
 * 同路模式语音消息回调
 */
class TongluAudioMsgConsumer (activity: TongluTypeActivity): Consumer<Any> {
    var activity:TongluTypeActivity = activity
    override fun accept(t: Any?) {
        val data = t as ContentSingleAudioMsg
        if(AuthManager.instance.userInfo.userId == data.content!!.friendId) {
            activity.runOnUiThread(TongluTypeVoiceRunnable(activity,data))
        }
    }
}
