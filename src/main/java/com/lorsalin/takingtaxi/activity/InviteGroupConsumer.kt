/*
 * Stores a group invitation as an unread type 5 message, the same type used for single invites. On
 * the UI thread it rewrites the invite text and inserts one MessageDB row stamped with the local
 * time. It then reloads the route fragment when present, followed by the activity's data.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.functions.Consumer

/**
 * 处理群组邀请好友接口响应结果订阅
 */
class InviteGroupConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val invite = o as ContentSingleInvite
        activity.runOnUiThread {

            val nicknameLocal = SharedPreferencesHelper.getString(activity, "nickname")

            val info = invite.content

            if (info != null) {
                val messageDB = MessageDB()
                messageDB.friendId = info.userId
                messageDB.sendId = info.userId
                messageDB.receiveId = info.friendId
                // The third replace argument, false, makes the match case-sensitive. For example,
                // "A邀请本圈所有好友" becomes "A向你发出组团邀请". If the phrase is absent, the suffix is still
                // appended.
                messageDB.content = info.content.replace("邀请本圈所有好友", "向你", false)+"发出组团邀请"
                messageDB.friendSamewayId = info.friendSamewayId
                messageDB.readStatus = 0
                messageDB.messageType = 5
                messageDB.nickName = info.nickname
                messageDB.startTime = info.startTime
                messageDB.sameWayNameInfo = info.sameWayNameInfo
                messageDB.time = System.currentTimeMillis()
                activity.messageDBDao.insert(messageDB)

                if (TongluFragment.instance != null) {
                    TongluFragment.instance.getTongluData()
                }
                activity.Dbdata()
            }
        }
    }
}
