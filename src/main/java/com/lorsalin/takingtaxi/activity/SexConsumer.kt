/*
 * Applies a sex update result to UserInfoActivity on the UI thread, toasting the response content
 * whether or not the code is zero.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.functions.Consumer

class SexConsumer<T>(private val activity: UserInfoActivity) : Consumer<Any> {
    override fun accept(o: Any?) {
        val vo = o as ContentVo
        activity.runOnUiThread {
            if (vo.code == 0) {
                Logger.e("sex = " + activity.sex)
                val userInfo = AuthManager.instance.userInfo
                userInfo.sex = activity.sex
                AuthManager.instance.saveUserInfo(userInfo)
                // Only 1 shows as 男; any other value, including 0, shows as 女.
                activity.mTvSex!!.text = if (1 == activity.sex) "男" else "女"
                // The value is also written under a separate preference key, sex, besides the
                // stored user info.
                SharedPreferencesHelper.putInt(activity, "sex", userInfo.sex)
                activity.showToast(vo.content.toString())
            } else {
                activity.showToast(vo.content.toString())
            }
        }
    }
}
