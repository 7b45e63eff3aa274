/*
 * Stores an incoming single message the same way as SingleTextMsgConsumer, on the main thread and
 * only when content is present. The difference is that it marks the row with messageType 3.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg

import io.reactivex.functions.Consumer

class SingleTextMsgTypedConsumer internal constructor(private val activity: MainActivity2) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val msg0 = o as ContentSingleTextMsg
            activity.runOnUiThread {
                val content = msg0.content
                // A null content means nothing is stored and no list is refreshed.
                if (content != null) {
                    val info = MessageDB()
                    info.friendId = content.userId// 用户id
                    info.sendId = content.userId//发送id
                    info.receiveId = content.friendId//接收人id
                    info.friendSamewayId=content.friendSamewayId
                    info.content=content.content
                    // 3 lies outside the 1 and 2 listed in the trailing comment. Rows written here
                    // differ from SingleTextMsgConsumer's rows, which use 1, only in this value.
                    info.messageType = 3// 1 文本信息 2语音信息
                    info.readStatus = 0
                    // The time is the local clock at the moment of storing, not a value taken from
                    // the message.
                    info.time = System.currentTimeMillis()
                    activity.messageDBDao.insert(info)
                    TongluFragment.instance?.getTongluData()
                    activity.Dbdata()
                }

            }
    }
}
