/*
 * Handles an age update result for UserInfoActivity on the UI thread: a zero code copies the
 * activity's age into the stored user info and the age label, and the response content is toasted
 * either way.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.functions.Consumer

class AgeConsumer<T>(private val activity: UserInfoActivity) : Consumer<Any> {
    override fun accept(o: Any?) {
        val vo = o as ContentVo
        activity.runOnUiThread {
            if (vo.code == 0) {
                val userInfo = AuthManager.instance.userInfo
                userInfo.age = activity.age
                AuthManager.instance.saveUserInfo(userInfo)
                activity.mTvAge!!.text = activity.age
            }
            activity.showToast(vo.content.toString())
        }
    }
}
