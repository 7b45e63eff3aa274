/*
 * Records a request to join a circle as an unread message and refreshes the views. On the UI
 * thread it builds one MessageDB row from the request and inserts it through the activity's DAO.
 * It then reloads the route fragment if it exists, followed by the activity's data.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.vo.ContentInvite
import io.reactivex.functions.Consumer

/**
 * 处理申请加入圈子接口响应结果订阅
 */
class JoinRequestConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val join = o as ContentInvite
        activity.runOnUiThread {

            val info = join.content

            if (info != null) {
                val messageDB = MessageDB()
                messageDB.friendId = info.userId
                messageDB.sendId = info.userId
                messageDB.receiveId = info.friendId
                messageDB.friendSamewayId = info.friendSamewayId
                messageDB.samewayId = info.samewayId
                // Content is the requester's nickname followed by the join-request text, and type
                // 4 is shared with acceptances.
                messageDB.content = info.nickName + "申请加入";
                messageDB.readStatus = 0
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
