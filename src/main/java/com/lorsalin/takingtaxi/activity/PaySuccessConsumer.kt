/*
 * Casts an RxJava payment-confirmation value to ContentVo and posts PaySuccessRunnable on the
 * activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo
import io.reactivex.functions.Consumer

internal class PaySuccessConsumer(private val activity: NewTeamChatActivity) :
    Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val vo = o as ContentVo
        activity.runOnUiThread(PaySuccessRunnable(activity, vo))

    }
}
