package com.lorsalin.takingtaxi.activity

import android.os.Build
import android.util.Log

import com.lorsalin.takingtaxi.socket.MinaSocketManager
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

/**
 * Repeats the route request for a new position. mCity is read when run() executes, not when this
 * object is built.
 */
internal class LocationChangedRunnable(private val activity: MainActivity2, private val lon: Double, private val lat: Double) : Runnable {
    override fun run() {
        val brand = Build.BRAND;//手机厂商
        val model = Build.MODEL;// 手机型号
        Log.e("1230","http://203.0.113.20/route?lon=" + lon +
                "&lat=" + lat+
                "&city="+activity.mCity+"&device=" + brand + " " + model)
        // The device part is the brand and model separated by a space.
        OkGo.get<String>("http://203.0.113.10/route?lon=" + lon +
                "&lat=" + lat +
                "&city="+activity.mCity+"&device=" + brand + " " + model)
                .tag(activity)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The parsed reply is not used. Success only recreates the socket manager
                        // from the activity.
                        val vo = GsonHelper.fromJson(response!!.body().toString(), ContentVo::class.java)
                        activity.socketManager = MinaSocketManager.getInstance().init(activity)
                    }

                    // On error, the existing socket manager stays as it was.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
    }
}
