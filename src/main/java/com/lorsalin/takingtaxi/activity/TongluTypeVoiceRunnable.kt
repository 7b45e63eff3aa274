/*
 * Handles an audio message: starts a background thread to download the voice file, then reloads
 * friend data on the calling thread without waiting for the download.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Message
import com.lorsalin.takingtaxi.utils.FileDownloadUtil
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentSingleAudioMsg

internal class TongluTypeVoiceRunnable(private val activity: TongluTypeActivity,
        private val contentVoiceMsg: ContentSingleAudioMsg) : Runnable {

    override fun run() {
        val voiceMsg = contentVoiceMsg.content
        if (voiceMsg != null) {
            Thread(Runnable {
                val s = FileDownloadUtil.downloadFile(voiceMsg.content)
                Logger.e("下载路径 = $s")
                // The downloaded path goes to the activity's mHandler as a message with what 1 and
                // the path in obj.
                val message = Message()
                message.what = 1
                message.obj = s
                activity.mHandler.sendMessage(message)
            }).start()
            activity.getTongluFriend()
        }
    }
}
