/*
 * Casts each item to ContentSingleInvite, then, with no recipient check, posts
 * TongluInviteDelayRunnable to the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import io.reactivex.functions.Consumer

class TongluInviteDelayConsumer (activity: TongluTypeActivity): Consumer<Any> {
    var activity:TongluTypeActivity = activity
    override fun accept(t: Any?) {
        val data = t as ContentSingleInvite
        activity.runOnUiThread(TongluInviteDelayRunnable(this))
    }
}
