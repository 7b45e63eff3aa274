/*
 * Reloads friend data when a message with what 1 arrives; other codes go only to the base Handler.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Handler
import android.os.Message

internal class TongluTypeHandler (private val activity: TongluTypeActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> activity.getTongluFriend()
        }
        super.handleMessage(msg)
    }
}
