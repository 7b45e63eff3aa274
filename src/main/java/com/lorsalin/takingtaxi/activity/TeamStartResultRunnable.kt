/*
 * Runs on the UI thread with a team-start response. It shows a short toast through the consumer's
 * activity only when the code is 0; any other code shows nothing.
 */
package com.lorsalin.takingtaxi.activity

import android.widget.Toast

import com.lorsalin.takingtaxi.vo.ContentVo

class TeamStartResultRunnable: Runnable {
    private var consumer: TeamStartResultConsumer
    private var contentVo: ContentVo
    constructor(consumer: TeamStartResultConsumer, contentVo: ContentVo) {
        this.consumer = consumer
        this.contentVo = contentVo
    }

    override fun run() {
        if (contentVo.code == 0) {
            Toast.makeText(consumer.activity, "小队已出发！", Toast.LENGTH_SHORT).show()
        }
    }

}
