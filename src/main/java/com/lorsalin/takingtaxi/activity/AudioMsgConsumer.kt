/*
 * Handles a voice message response by passing the message to the activity on the UI thread. It
 * then downloads the audio file on a separate thread and reports the local path back through the
 * activity's handler.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Message
import com.lorsalin.takingtaxi.utils.FileDownloadUtil
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentSingleAudioMsg
import io.reactivex.functions.Consumer

/**
 * 处理语音消息响应结果订阅
 */
class AudioMsgConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val audioMsg = o as ContentSingleAudioMsg
        activity.runOnUiThread {

            val voiceMsg = audioMsg.content

            if (voiceMsg != null) {
                activity.setVoiceMsg(voiceMsg)
                Thread {
                    //指定的下载路径
                    val strPath = FileDownloadUtil.downloadFile(voiceMsg.content)
                    Logger.e("下载路径 = $strPath")
                    val msg = Message()
                    // A what value of 1 tells mHandler that obj holds the downloaded file path.
                    msg.what = 1
                    msg.obj = strPath
                    activity.mHandler.sendMessage(msg)
                }.start()
                activity.Dbdata()
            }
        }
    }

}
