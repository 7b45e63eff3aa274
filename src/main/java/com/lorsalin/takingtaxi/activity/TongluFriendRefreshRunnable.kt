/*
 * Calls getTongluFriend on the activity held by the given invite consumer.
 */
package com.lorsalin.takingtaxi.activity

class TongluFriendRefreshRunnable (consumer: TongluFriendInviteConsumer) : Runnable {
    private var consumer:TongluFriendInviteConsumer = consumer
    override fun run() {
        consumer.activity.getTongluFriend()
    }
}
