/*
 * Re-queries the route endpoint after a location change, using the given coordinates and the
 * activity's current mCity. On success it stores the returned content as the activity's IP and
 * rebuilds the socket manager.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Build
import android.util.Log

import com.lorsalin.takingtaxi.socket.MinaSocketManager
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

/**
 * lon and lat are fixed at construction, while mCity is read from the activity when run executes.
 */
internal class LocationChangedRunnable(private val activity: MainActivity2, private val lon: Double, private val lat: Double) : Runnable {
    override fun run() {
        val brand = Build.BRAND;//手机厂商
        val model = Build.MODEL;// 手机型号
        // The logged text is built from the same expressions as the request URL below, so the log
        // shows the URL that is fetched.
        Log.e("1230","http://" + Constants.HOST + "/route?lon=" + lon +
                "&lat=" + lat+
                "&city="+activity.mCity+"&device=" + brand + " " + model)
        OkGo.get<String>("http://" + Constants.HOST + "/route?lon=" + lon +
                "&lat=" + lat +
                "&city="+activity.mCity+"&device=" + brand + " " + model)
                .tag(activity)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The reply's content is the socket host; success recreates the socket
                        // manager, which connects to it.
                        val vo = GsonHelper.fromJson(response!!.body().toString(), ContentVo::class.java)
                        // IP is set before init, in the same order as GetCityInfoRunnable.
                        activity.IP = vo.content.toString()
                        activity.socketManager = MinaSocketManager.instance.init(activity)
                    }

                    // Errors fall to the default callback handling, and IP and socketManager keep
                    // their previous values.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
    }
}
