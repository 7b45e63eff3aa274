package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import io.reactivex.functions.Consumer

internal class PayMoneyResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

    override fun accept(o: Any?) {
        // A non-ContentVo event throws here; UI work is posted to the main thread.
        val contentVo = o as ContentVo
        activity.runOnUiThread(PayMoneyResultRunnable(this, contentVo))
    }
}
