/*
 * Calls getTongluFriend on the activity held by the given TongluInviteConsumer.
 */
package com.lorsalin.takingtaxi.activity

class TongluInviteRefreshRunnable (consumer: TongluInviteConsumer) : Runnable {
    private var consumer:TongluInviteConsumer = consumer
    override fun run() {
        consumer.activity.getTongluFriend()
    }
}
