/*
 * On a clear-friend-messages response, posts event 9 on RxBus1 and then deletes every stored
 * MessageDB row whose friendId equals the response's friendId.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

/**
 * 处理清空好友消息接口响应结果订阅
 */
class ClearMessagesConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val invite = o as ContentSingleInvite
        activity.runOnUiThread {
            RxBus1.get().post(PaySuccessEvent(9))
            // Loads all rows and filters them in memory, removing each match by primary key.
            val list = activity.messageDBDao.queryBuilder().list()
            for (i in list.indices) {
                if (list.get(i).friendId.equals(invite.content.friendId)) {
                    activity.messageDBDao.deleteByKey(list.get(i).id)
                }
            }
        }
    }
}
