/*
 * Handles the reply to a logout request: with code 0 it resets the login state on the main thread
 * and then starts a new network location lookup through the activity.
 */
package com.lorsalin.takingtaxi.activity

import android.util.Log

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.functions.Consumer

class ContentVoConsumer internal constructor(private val activity: MainActivity2) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val vo = o as ContentVo

        activity.runOnUiThread {

            // Non-zero codes change nothing. On success, loginOut is cleared, the token is emptied
            // in preferences and the socket manager, and isLogin is set to false.
            if (vo.code == 0) {
                MainActivity2.getInstance()!!.socketManager.loginOut = false
                SharedPreferencesHelper.putString(activity, "token", "")
                //退出

                val myApplication = MyApplication.getInstance()
                myApplication?.isLogin=  false
                MainActivity2.getInstance()!!.socketManager.token=   ""
                activity.getNetworkLocation()
                Log.e("99999999999999", "99999999999999")
            }
        }
    }
}
