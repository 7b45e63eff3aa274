package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.widget.Toast

import com.lorsalin.takingtaxi.vo.ContentVo

internal class TeamStartResultRunnable(val consumer: TeamStartResultConsumer, val contentVo: ContentVo) : Runnable {

    override fun run() {
        // Only code 0 shows the departure toast; any other code is ignored silently.
        if (contentVo.code == 0) {
            Toast.makeText(consumer.activity as Context, "小队已出发！", Toast.LENGTH_SHORT).show()
        }
    }
}
