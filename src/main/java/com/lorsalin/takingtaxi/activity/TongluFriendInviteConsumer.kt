/*
 * Casts each received item to ContentInvite and, when its friendId equals the signed-in user's id,
 * posts TongluFriendRefreshRunnable to the UI thread, which calls the activity's getTongluFriend.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.vo.ContentInvite
import io.reactivex.functions.Consumer

/**
 * 接收服务器邀请请求
 */
class TongluFriendInviteConsumer (activity: TongluTypeActivity): Consumer<Any> {
    var activity:TongluTypeActivity = activity
    override fun accept(t: Any?) {
        val data = t as ContentInvite
        if(AuthManager.instance.userInfo.userId == data.content!!.friendId) {
            activity.runOnUiThread(TongluFriendRefreshRunnable(this))
        }
    }
}
