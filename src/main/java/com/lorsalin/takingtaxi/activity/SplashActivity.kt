/*
 * SplashActivity is the launch screen: it styles the window, warns when offline, clears the stored
 * tourId and isLogin values, then asks for fine location permission. If permission is granted,
 * MainActivity2 opens after 500 ms and the splash finishes. If it is refused, a dialog offers to
 * close the app or open the app settings. Choosing settings clears mPermissionFlag, so the next
 * onResume asks again. An RxBus observable under key 1006 is registered in findViewsById and
 * unregistered in onDestroy; autoLoginResult reads login payloads from it.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.NetWorkHelper
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Utils
import com.lorsalin.takingtaxi.vo.ContentUser
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

class SplashActivity : BaseActivity() {
    /**
     * 自动登录返回的数据
     */
    private lateinit var autoLoginOb: Observable<Any>

    override fun getRootLayoutId() = R.layout.activity_splash

    override fun initWidget() {
        super.initWidget()
        statusBarwhite()
        // The translucent status and navigation flags are applied only from API 19, the level that
        // introduced them.
        if (Build.VERSION.SDK_INT >= 19) {
            //将侧边栏顶部延伸至status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //将侧边栏底部延伸至navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        // Having no network only shows a message; startup still goes on to the permission request.
        if (!NetWorkHelper.isNetworkConnected(this)) {
            T.showMine("当前网络不可用，请打开移动数据或wifi")
        }

        // Both keys are reset to empty on every launch; autoLoginResult writes tourId again when
        // the user has a tour.
        SharedPreferencesHelper.putString(this, "tourId", "")
        SharedPreferencesHelper.putString(this, "isLogin", "")
        Logger.e("6666666666666666655555")

        // The flag is set before the first request so that onResume does not start a second
        // request while this one is pending.
        rxPermissions = RxPermissions(this)
        mPermissionFlag = true
        setRxPermissions()
    }

    private fun initAnimation() {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison;
        // the fade transition runs before finish.
        if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
        finish()
    }

    override fun findViewsById() {
        // onDestroy unregisters this lateinit field, so it must be assigned here before the
        // activity can be destroyed.
        autoLoginOb = RxBus.getInstance().register(1006)
    }

    override fun setOnClickListener() {

    }

    /**
     * 权限
     */
    private var rxPermissions: RxPermissions? = null

    //权限错误的弹出框，防止弹出两个
    private var mPermissionFlag: Boolean = false

    private var offlineMsgOb: Observable<Any>? = null

    override fun onResume() {
        super.onResume()
        // The flag is false only after the dialog's confirm button was tapped, so coming back from
        // settings triggers exactly one new request.
        if (!mPermissionFlag) {
            setRxPermissions()
            mPermissionFlag = true
        }
    }

    private fun setRxPermissions() {
        // rxPermissions is assigned in initWidget before the first call, so the non-null assertion
        // holds; the request emits one boolean for the single permission.
        rxPermissions!!
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) {
                        // MainActivity2 starts after a 500 ms delay, and finish removes the splash
                        // from the back stack.
                        Handler().postDelayed({
                            val intent = Intent()
                            intent.setClass(this@SplashActivity, MainActivity2::class.java)
                            startActivity(intent)
                            finish()
                        }, 500)
                    } else {
                        showUpdateDialog()
                    }
                }
    }


    /**
     * 定位权限提示弹窗
     */
    @SuppressLint("InflateParams")
    fun showUpdateDialog() {
        val versionDialog = Dialog(this)
        versionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = versionDialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this, R.layout.dialog_permiss_tip, null) as LinearLayout
        versionDialog.setContentView(view)
        // The dialog is not cancelable, so back or outside taps cannot close it; the user has to
        // pick one of the two buttons.
        versionDialog.setCancelable(false)
        val tvContent = view.findViewById<View>(R.id.tv_content) as TextView
        val btnSure = view.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
        tvContent.text = "由于幸运同行无法获取设备位置信息,不能正常运行,请开启权限后再使用幸运同行定位\n设置路径:幸运同行->权限管理"
        btnSure.text = "确定"
        btnCancel.setOnClickListener {
            versionDialog.dismiss()
            finish()
        }
        btnSure.setOnClickListener {
            // Clearing the flag makes onResume request the permission again once the user returns
            // from the settings screen.
            mPermissionFlag = false
            SharedPreferencesUtils.setParam(this@SplashActivity, "share", true)
            versionDialog.dismiss()

            val intent = Utils.getAppDetailSettingIntent(this@SplashActivity)
            startActivity(intent)
        }
        versionDialog.show()
    }


    /**
     * Each payload is first parsed as ContentVo to read code. On code 0 it is parsed again as
     * ContentUser, the app is marked logged in and the user fields are copied into preferences,
     * with null strings stored as empty. Any other code goes straight to MainActivity2. If content
     * is null, the block returns without navigating.
     */
    private fun autoLoginResult() {
        autoLoginOb.subscribe { data ->
            val contentVo = GsonHelper.fromJson(data as String?, ContentVo::class.java)
            runOnUiThread {
                Logger.e("状态码 = " + contentVo.code)
                when (contentVo.code) {
                    0 -> {
                        val loginContentUser = GsonHelper.fromJson(data as String?, ContentUser::class.java)
                        MyApplication.getInstance()?.isLogin = true
                        val user = loginContentUser.content ?: return@runOnUiThread
                        val push = "http://${Constants.HOST}/user/${user.userId}.png"
                        // The non-null assertion throws if MainActivity2 has no instance at this
                        // point.
                        MainActivity2.getInstance()!!.socketManager.userId = (user.userId)

                        SharedPreferencesHelper.putInt(this, "userId", user.userId)
                        SharedPreferencesHelper.putInt(this, "likes", user.likes)
                        SharedPreferencesHelper.putInt(this, "userType", user.userType)
                        SharedPreferencesHelper.putString(this, "signature", user.signature ?: "")
                        SharedPreferencesHelper.putString(this, "nickname", user.nickName ?: "")
                        SharedPreferencesHelper.putString(this, "tel", user.tel ?: "")
                        SharedPreferencesHelper.putString(this, "email", user.companyEmail ?: "")
                        SharedPreferencesHelper.putInt(this, "emailVerify", user.emailVerify)
                        SharedPreferencesHelper.putString(this, "balance", user.balance ?: "")
                        SharedPreferencesHelper.putInt(this, "sex", user.sex)
                        SharedPreferencesHelper.putString(this, "token", user.token ?: "")
                        // tourId stays at the empty string set in initWidget unless the user has a
                        // tour.
                        if (user.tour != null) {
                            SharedPreferencesHelper.putString(this, "tourId", user.tour.tourId)
                        }

                        startActivity(MainActivity2::class.java)
                        finish()
                    }
                    else -> {
                        startActivity(MainActivity2::class.java)
                        finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering with the same key and observable pairs with the register call in
        // findViewsById.
        RxBus.getInstance().unRegister(1006, autoLoginOb)

    }
}
