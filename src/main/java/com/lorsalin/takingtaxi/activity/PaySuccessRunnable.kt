/*
 * Reports a payment reply to the user and, on code 0, closes the activity with result 106.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo

internal class PaySuccessRunnable(private val activity: NewTeamChatActivity, private val contentVo: ContentVo) :
    Runnable {
    override fun run() {
        // Shown for every code; a null content shows the text "null".
        activity.showToast(contentVo.content.toString())
        if (contentVo.code == 0) {
            activity.setResult(106)//支付成功
            activity.finish()
        }
    }
}
