/*
 * Performs the same route lookup as GetCityInfoRunnable, but after the socket manager is rebuilt
 * it continues into the activity's toTeam step. The location, the city and the device brand and
 * model form the query, and the reply's content becomes the activity's IP.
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
 * city is read through the Ref when run executes, so a later change made by the caller is the
 * value sent.
 */
class GetCityInfoToTeamRunnable(private val activity: MainActivity2, private val net: Location, private val city: Ref.ObjectRef<String>) : Runnable {

    override fun run() {
        val brand = android.os.Build.BRAND//手机厂商
        val model = android.os.Build.MODEL// 手机型号
        val genUrl = "http://" + Constants.HOST + "/route?lon=" + net.longitude +
                "&lat=" + net.latitude +
                "&city=" + city.element +
                "&device=" + (brand + " " + model)
        OkGo.get<String>(genUrl)
                .tag(activity)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val vo = GsonHelper.fromJson(response!!.body().toString(), ContentVo::class.java)
                        Logger.e("获取ip = " + vo.content)
                        // The order matters: IP first, then the new socket manager, then toTeam.
                        // This way toTeam runs with both already replaced.
                        activity.IP = vo.content.toString()
                        activity.socketManager = MinaSocketManager.instance.init(activity)
                        activity.toTeam()
                    }

                    // On error toTeam is never reached; only the default callback handling runs.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
    }


}
