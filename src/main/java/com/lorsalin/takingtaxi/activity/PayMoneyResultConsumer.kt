/*
 * Casts an RxJava payment-request reply to PaySuccessBack and posts PayMoneyResultRunnable to the
 * activity's UI thread to handle it.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.PaySuccessBack
import io.reactivex.functions.Consumer

internal class PayMoneyResultConsumer(private val activity: NewTeamChatActivity) :
    Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val back = o as PaySuccessBack
        activity.runOnUiThread(PayMoneyResultRunnable(activity, back))

    }
}
