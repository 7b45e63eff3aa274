/*
 * Casts each item to ContentSingleInvite and, when its friendId equals the signed-in user's id,
 * posts TongluInviteRefreshRunnable to the UI thread to call getTongluFriend.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

class TongluInviteConsumer (activity: TongluTypeActivity): Consumer<Any> {
    var activity:TongluTypeActivity = activity
    override fun accept(t: Any?) {
        val data = t as ContentSingleInvite
        if(AuthManager.instance.userInfo.userId == data.content.friendId) {
            activity.runOnUiThread(TongluInviteRefreshRunnable(this))
        }
    }
}
