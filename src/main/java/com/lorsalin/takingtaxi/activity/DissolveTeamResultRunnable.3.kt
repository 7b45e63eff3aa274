/*
 * Holds a consumer and a ContentNo result, and is posted to the UI thread by
 * DissolveTeamResultConsumer.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentNo

class DissolveTeamResultRunnable(
    private val consumer: DissolveTeamResultConsumer,
    private val no: ContentNo
) : Runnable {

    override fun run() {

    }
}
