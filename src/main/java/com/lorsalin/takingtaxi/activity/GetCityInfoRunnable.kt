/*
 * Asks the route endpoint for the address the socket should use, sending the current location,
 * city and device name. On success, the reply's content is stored in the activity's IP field and a
 * new MinaSocketManager is initialised from the activity. Errors only reach the default callback
 * handling.
 */
package com.lorsalin.takingtaxi.activity

import android.location.Location

import com.lorsalin.takingtaxi.socket.MinaSocketManager
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

import kotlin.jvm.internal.Ref

/**
 * city is a shared Ref, so its element is read when run executes, not when the runnable is
 * created.
 */
internal class GetCityInfoRunnable(private val activity: MainActivity2, private val net: Location, private val city: Ref.ObjectRef<String>) : Runnable {

    override fun run() {
        val brand = android.os.Build.BRAND//手机厂商
        val model = android.os.Build.MODEL// 手机型号
        // For example, longitude 120.1, latitude 30.2 and city Suzhou give
        // /route?lon=120.1&lat=30.2&city=Suzhou&device= followed by the brand, a space and the
        // model.
        val genUrl = "http://" + Constants.HOST + "/route?lon=" + net.longitude +
                "&lat=" + net.latitude +
                "&city=" + city.element +
                "&device=" + (brand + " " + model)
        // Tagging the request with the activity lets OkGo cancel it by that tag.
        OkGo.get<String>(genUrl)
                .tag(activity)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The reply's content is the socket host; the socket manager connects to it.
                        val vo = GsonHelper.fromJson(response!!.body().toString(), ContentVo::class.java)
                        Logger.e("获取ip = " + vo.content)
                        // IP is assigned before init, so anything init reads from the activity
                        // already holds the new value.
                        activity.IP = vo.content.toString()
                        activity.socketManager = MinaSocketManager.instance.init(activity)
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
    }
}
