/*
 * Turns an accept-to-join-circle response into a stored unread message and refreshes the views.
 * The cast and the work run in accept, which hops onto the activity's UI thread. There it writes
 * one MessageDB row through the activity's DAO, then asks the route fragment, if it exists, and
 * the activity to reload their data.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.vo.AcceptFriend
import io.reactivex.functions.Consumer

/**
 * 处理同意加入圈子接口响应结果订阅
 */
class AcceptFriendConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val accept = o as AcceptFriend
        activity.runOnUiThread {

            val info = accept.content

            if (info != null) {
                val messageDB = MessageDB()
                messageDB.friendId = info.userId
                messageDB.sendId = info.userId
                messageDB.receiveId = info.friendId
                messageDB.friendSamewayId = info.friendSamewayId
                messageDB.samewayId = info.samewayId
                messageDB.content = info.nickName + "同意加入";
                messageDB.readStatus = 0
                // Type 4 is also used by join requests, and readStatus 0 marks the row unread.
                messageDB.messageType = 4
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
