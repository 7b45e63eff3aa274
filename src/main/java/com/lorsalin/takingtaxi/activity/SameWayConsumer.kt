/*
 * Saves a same-route passenger notice as an unread type 6 message and refreshes the views. On the
 * UI thread it inserts one MessageDB row with a fixed prompt text. It then reloads the route
 * fragment if present, followed by the activity's data.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

/**
 * 处理同路乘客接口响应结果订阅
 */
class SameWayConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val sameWay = o as ContentSingleInvite
        activity.runOnUiThread {

            val info = sameWay.content

            if (info != null) {
                val messageDB = MessageDB()
                messageDB.friendId = info.userId
                messageDB.sendId = info.userId
                messageDB.receiveId = info.friendId
                messageDB.content = "发现同路乘客，快去加ta好友吧"
                // Here friendSamewayId takes the payload's samewayId, not its friendSamewayId as
                // in the invite consumers.
                messageDB.friendSamewayId = info.samewayId
                messageDB.readStatus = 0
                messageDB.messageType = 6
                messageDB.nickName = info.nickname
                messageDB.startTime = info.startTime
                messageDB.sameWayNameInfo = info.sameWayNameInfo
                // Timestamped with the local clock at the moment of receipt.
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
