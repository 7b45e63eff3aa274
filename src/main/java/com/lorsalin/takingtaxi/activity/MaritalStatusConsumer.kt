/*
 * Applies a marital status update result to UserInfoActivity on the UI thread, toasting the
 * response content whether or not the code is zero.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.functions.Consumer

class MaritalStatusConsumer<T>(private val activity: UserInfoActivity) : Consumer<Any> {
    override fun accept(o: Any?) {
        val vo = o as ContentVo
        activity.runOnUiThread {
            if (vo.code == 0) {
                Logger.e("sex = " + activity.sex)
                // The activity's maritalStatus reaches the stored user info only after a zero
                // code.
                val userInfo = AuthManager.instance.userInfo
                userInfo.maritalStatus = activity.maritalStatus
                AuthManager.instance.saveUserInfo(userInfo)
                // Only 0 shows as 未设置; any other value, such as 2, shows as 已婚.
                activity.mTvEmotion!!.text = if (activity.maritalStatus == 0) "未设置" else "已婚"
                activity.showToast(vo.content.toString())
            } else {
                activity.showToast(vo.content.toString())
            }
        }
    }
}
