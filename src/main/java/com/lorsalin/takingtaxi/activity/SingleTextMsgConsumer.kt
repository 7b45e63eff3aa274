/*
 * On the main thread, saves an incoming single text chat message as a row with messageType 1 and
 * readStatus 0. It then refreshes the chat list and the activity's stored data.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg

import io.reactivex.functions.Consumer

class SingleTextMsgConsumer internal constructor(private val activity: MainActivity2) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        // The emission must be a ContentSingleTextMsg. A message whose content is null is dropped
        // without any row or refresh.
        val msg0 = o as ContentSingleTextMsg
        activity.runOnUiThread {
            val content = msg0.content
            if (content != null) {
                val info = MessageDB()
                info.friendId = content.userId// 用户id
                info.sendId = content.userId//发送id
                info.receiveId = content.friendId//接收人id
                info.content = content.content

                info.friendSamewayId = content.friendSamewayId

                info.readStatus = 0
                info.messageType = 1// 1 文本信息 2语音信息
                // The time is the local clock at the moment of storing, not a value carried by the
                // message.
                info.time = System.currentTimeMillis()
                activity.messageDBDao.insert(info)

                TongluFragment.instance?.getTongluData()
                activity.Dbdata()
            }

        }
    }
}
