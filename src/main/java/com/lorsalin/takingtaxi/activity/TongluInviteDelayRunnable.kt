/*
 * Run on the UI thread, it uses a new Handler to make the consumer's activity call getTongluFriend
 * 100 milliseconds later.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Handler

class TongluInviteDelayRunnable (consumer: TongluInviteDelayConsumer) : Runnable {
    private var consumer:TongluInviteDelayConsumer = consumer
    override fun run() {
        Handler().postDelayed(object :Runnable{
            override fun run() {
                consumer.activity.getTongluFriend()
            }
        },100)
    }
}
