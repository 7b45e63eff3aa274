/*
 * When it receives a message with what equal to 1, stores a finished voice message as a local chat
 * row. It then refreshes the chat list and the activity's stored data.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Handler
import android.os.Message

import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.MessageDB

/**
 * Handler() with no looper binds to the looper of the thread that constructs it, so this must be
 * created on a thread that has one.
 */
class MainHandler internal constructor(private val activity: MainActivity2) : Handler() {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> {
                // obj must be a String; any other type throws here. The sender and timing details
                // are read from activity.voiceMsg at handling time.
                val localurl = msg.obj as String
                val info2 = MessageDB()
                //userId 收到的 语音发给谁的
                info2.friendId = activity.voiceMsg.userId// 用户id
                info2.sendId = activity.voiceMsg.userId//发送id
                info2.receiveId = activity.voiceMsg.friendId//接收人id
                info2.content = localurl
                info2.friendSamewayId = activity.voiceMsg.friendSamewayId
                info2.readStatus = 0
                info2.messageType = 2// 1 文本信息 2语音信息
                info2.voiceTime = activity.voiceMsg.speakingTime
                info2.time = activity.voiceMsg.time
                activity.messageDBDao.insert(info2)

                TongluFragment.instance?.getTongluData()

                activity.Dbdata()
            }
        }
        // Every message, including what values other than 1, is also passed on to the base
        // Handler.
        super.handleMessage(msg)
    }

}
