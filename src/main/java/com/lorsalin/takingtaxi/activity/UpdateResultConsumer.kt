/*
 * Reacts to the update check result, then refreshes screens and resumes the session. On the UI
 * thread it shows the error text on failure. Otherwise it opens VersionUpdateActivity when the
 * latest version differs from both the installed one and the one last offered. It then reloads
 * whichever fragments exist and, unless a logged-out socket session should stay closed, sends an
 * auto-login with the stored phone and token.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.text.TextUtils
import com.lorsalin.takingtaxi.fragment.TongluFragment as HomeFragment
import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.fragment.ZuTuanFragment
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.utils.UIUtils
import com.lorsalin.takingtaxi.vo.AutoLogin
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.UpdateInfo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.functions.Consumer

/**
 * 处理更新获取结果订阅
 */
class UpdateResultConsumer(private val activity: MainActivity2) : Consumer<Any> {

    override fun accept(o: Any) {
        val update = o as ContentUpdateInfo
        activity.runOnUiThread {

            // A null code counts as failure, as does any code other than 0.
            if (update.code == null || update.code != 0) {
                //fail
                UIUtils.showToast(activity, update.content.toString())

            } else {
                val versionName = Tools.getVersion(activity)
                val updateVersion =
                        SharedPreferencesUtils.getParam(activity, "updateVersion", "")
                val info = update.content as UpdateInfo
                // For example, with 1.0 installed, 1.1 latest and "" stored, the screen opens;
                // once 1.1 is stored, a later check skips it.
                if (!TextUtils.equals(
                                versionName,
                                info!!.latestVersion
                        ) && !info!!.latestVersion!!.equals(
                                updateVersion
                        )
                ) {
                    SharedPreferencesUtils.setParam(
                            activity,
                            "updateVersion",
                            info!!.latestVersion
                    )
                    if (info!!.latestVersion != Tools.getVersion(activity)) {
                        Logger.e("66666666666666666")
                    }

                    val bundle = Bundle()
                    bundle.putSerializable("updateInfo", info)
                    activity.startActivity(VersionUpdateActivity::class.java, bundle)
                }
            }

            if (HomeFragment.instance != null) {
                HomeFragment.instance.getTongluData()
            }

            if (TongluFragment.instance != null) {
                TongluFragment.instance.getTongluData()
            }

            if (ZuTuanFragment.instance != null) {
                ZuTuanFragment.instance.getTongluData()
            }

            // When isLogin is non-empty and the socket manager reports loginOut, the block ends
            // here, skipping both the auto-login and the isLogin write.
            if (!TextUtils.isEmpty(SharedPreferencesHelper.getString(activity, "isLogin", ""))) {
                if (MainActivity2.instance!!.socketManager.loginOut) {
                    return@runOnUiThread
                }
            }

            val tel = SharedPreferencesHelper.getString(activity, "tel")
            val token = SharedPreferencesHelper.getString(activity, "token")

            // Without a stored token, no auto-login request is sent.
            if (!TextUtils.isEmpty(token)) {
                val loginParam = AutoLogin(tel, token)
                //自动登陆的请求
                MainActivity2.instance!!.socketManager.autoLogin(loginParam)
            }

            // This is marked even when no token was found, so the loginOut check above applies to
            // later results.
            SharedPreferencesHelper.putString(activity, "isLogin", "1")
        }
    }
}
