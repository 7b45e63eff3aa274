/*
 * Handles the server's reply to an automatic login. The JSON string is parsed on the calling
 * thread, and every effect then runs on the main thread of MainActivity2. A reply with code 0
 * marks the app logged in and copies the user record into AuthManager, SharedPreferences and the
 * activity's socket manager. It then opens the team chat when the user has a tour, refreshes the
 * fragment lists and posts a bus event. Any other code clears the stored token in both places and
 * opens LoginActivity.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.fragment.TongluFragment as HomeFragment
import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.fragment.ZuTuanFragment
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.vo.ContentUser
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.functions.Consumer

class AutoLoginResultConsumer internal constructor(private val activity: MainActivity2) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        // The emission must be the raw JSON String. Any other type makes this cast throw before
        // anything is scheduled on the UI thread.
        val vo = GsonHelper.fromJson(o as String, ContentVo::class.java)
        activity.runOnUiThread {
            Logger.e("状态码 = " + vo.code)
            // Only code 0 counts as success. Every other value, including negative ones, takes the
            // else branch below.
            if (vo.code == 0) {
                Logger.e("!!!!!!!!!!!!!登录成功!!!!!!!!!!!!!")
                // The same JSON is parsed a second time as ContentUser to reach the typed user
                // record in content.
                val user = GsonHelper.fromJson(o as String, ContentUser::class.java)

                // The flag is set before the null check on content. So a code-0 reply without
                // content leaves the app marked logged in while storing nothing else.
                MyApplication.getInstance()?.isLogin = true

                val content = user.content ?: return@runOnUiThread
                val authManager = AuthManager.instance
                authManager.saveUserInfo(content)
                val localurl = "http://" + Constants.HOST + "/user/" + content.userId + ".png"
                //这是自动登进来的
                //保存
                MainActivity2.getInstance()!!.socketManager.userId = content.userId
                // Null strings below are stored as empty text, so every one of these keys is
                // written on success.
                SharedPreferencesHelper.putInt(activity, "userId", content.userId)
                SharedPreferencesHelper.putInt(activity, "likes", content.likes)
                SharedPreferencesHelper.putInt(activity, "userType", content.userType)
                SharedPreferencesHelper.putString(activity, "signature", content.signature ?: "")
                SharedPreferencesHelper.putString(activity, "nickname", content.nickName ?: "")
                SharedPreferencesHelper.putString(activity, "tel", content.tel ?: "")
                SharedPreferencesHelper.putString(activity, "email", content.companyEmail ?: "")
                SharedPreferencesHelper.putInt(activity, "emailVerify", content.emailVerify)
                SharedPreferencesHelper.putString(activity, "balance", content.balance ?: "")
                SharedPreferencesHelper.putInt(activity, "sex", content.sex)
                SharedPreferencesHelper.putString(activity, "token", content.token ?: "")


                // The socket manager receives the same token and tel that were just saved, with
                // the same empty-text fallback.
                MainActivity2.getInstance()!!.socketManager.token = content.token ?: ""
                MainActivity2.getInstance()!!.socketManager.tel = content.tel ?: ""

                // With a tour, its id is saved and handed to the socket manager before
                // NewTeamChatActivity starts with the tour's type as the tourType extra.
                if (content.tour != null) {
                    SharedPreferencesHelper.putString(activity, "tourId", content.tour!!.tourId)
                    MainActivity2.getInstance()!!.socketManager.tourId = content.tour!!.tourId
                    val intent = Intent(activity, NewTeamChatActivity::class.java)
                    intent.putExtra("tourType", content.tour!!.tourType)
                    activity.startActivity(intent)
                }
                activity.userId = content.userId
                Logger.e("!!!!!!!!!!!!!!登录成功后是否走到这了!!!!!!!!!!!!!!!")
                HomeFragment.instance?.getTongluData()
                TongluFragment.instance?.getTongluData()
                ZuTuanFragment.instance?.getTongluData()
                // This is posted last, after all the user state above has been stored and the
                // lists have been asked to refresh.
                RxBus1.get().post(PaySuccessEvent(6))
            } else {
                // Failure clears the token both in preferences and in the socket manager before
                // LoginActivity is shown, so neither copy keeps the rejected token.
                SharedPreferencesHelper.putString(activity, "token", "")
                MainActivity2.getInstance()!!.socketManager.token = ""
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            }

        }
    }
}
