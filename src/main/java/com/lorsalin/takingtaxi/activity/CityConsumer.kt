/*
 * Applies a city update result to UserInfoActivity on the UI thread; only a zero code changes
 * anything, and nothing is shown otherwise.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.functions.Consumer

class CityConsumer<T>(private val activity: UserInfoActivity) : Consumer<Any> {
    override fun accept(o: Any?) {
        val vo = o as ContentVo
        activity.runOnUiThread {
            if (vo.code == 0) {
                // The city comes from the preference key city (default empty string), not from the
                // response, so it must already be stored there when this runs.
                activity.mTvCity!!.text = SharedPreferencesUtils.getParam(activity, "city", "") as String
                val userInfo = AuthManager.instance.userInfo
                userInfo.city = SharedPreferencesUtils.getParam(activity, "city", "") as String
                AuthManager.instance.saveUserInfo(userInfo)
            }
        }
    }
}
