/*
 * Stores an incoming friend invitation as an unread message and refreshes the views. On the UI
 * thread it copies the invite's fields into one MessageDB row and inserts it. It then reloads the
 * route fragment if it exists, followed by the activity's own data.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

/**
 * 处理邀请好友接口响应结果订阅
 */
class InviteConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val invite = o as ContentSingleInvite
        activity.runOnUiThread {

            val info = invite.content

            // A null content is ignored, so nothing is stored or refreshed.
            if (info != null) {
                val messageDB = MessageDB()
                messageDB.friendId = info.userId
                messageDB.sendId = info.userId
                messageDB.receiveId = info.friendId
                messageDB.content = info.content
                messageDB.friendSamewayId = info.friendSamewayId
                messageDB.readStatus = 0
                messageDB.messageType = 5
                messageDB.nickName = info.nickname
                messageDB.startTime = info.startTime
                messageDB.sameWayNameInfo = info.sameWayNameInfo
                // Unlike the other consumers, the time comes from the payload rather than the
                // local clock.
                messageDB.time = info.time
                activity.messageDBDao.insert(messageDB)

                if (TongluFragment.instance != null) {
                    TongluFragment.instance.getTongluData()
                }
                activity.Dbdata()
            }
        }
    }
}
