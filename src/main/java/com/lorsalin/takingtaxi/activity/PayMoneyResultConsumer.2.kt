/*
 * Casts each received value to ContentVo and posts a PayMoneyResultRunnable, holding it and this
 * consumer, onto the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.functions.Consumer

class PayMoneyResultConsumer(val activity: TeamChatActivity) : Consumer<Any> {

    override fun accept(o: Any?) {
        val vo = o as ContentVo
        activity.runOnUiThread(
            PayMoneyResultRunnable(
                this,
                vo
            )
        )
    }
}
