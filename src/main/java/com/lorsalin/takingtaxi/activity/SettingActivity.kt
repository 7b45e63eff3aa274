/*
 * Builds the settings screen: it binds the rows of the settings layout, sends each row click to a
 * screen, and runs logout along two paths. One path is an RxBus subscription on key 1034. It is
 * registered in initWidget and unregistered in onDestroy. When a ContentVo with code 0 arrives on
 * it, the socket session, the stored token and the login flag are reset, then LoginActivity opens.
 * The other path is the confirm button of the quit dialog, which also tells the socket manager to
 * log out, clears all shared preferences and refreshes the home fragment's data. Both paths reach
 * the socket manager through MainActivity2.getInstance() and throw if it returns null.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.fragment.TongluFragment as HomeFragment
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

class SettingActivity : BaseActivity(),View.OnClickListener {

    private lateinit var mChangePwd: RelativeLayout

    private lateinit var mPwdGuard: RelativeLayout

    private lateinit var mBlacklist: RelativeLayout

    private lateinit var mFeedback: RelativeLayout

    private lateinit var mContact: RelativeLayout

    private lateinit var mAbout: RelativeLayout

    private lateinit var mQuit: TextView


    private lateinit var mTitleView: TitleView

    /**
     * Stream for key 1034; the same instance must be passed to unRegister in onDestroy, which is
     * why it is kept in a field rather than a local.
     */
    private lateinit var loginOutOb: Observable<Any>

    private  lateinit var   LayoutForget :RelativeLayout

    override fun getRootLayoutId(): Int = R.layout.activity_setting


    /**
     * Uses mTitleView, so findViewsById must have run first or the lateinit access throws; the bus
     * is registered before results() because results() subscribes to loginOutOb.
     */
    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(resources.getString(R.string.text_set))
        loginOutOb = RxBus.getInstance().register(1034)
        results()
    }

     override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1034,loginOutOb)
    }

    private fun results(){
        // Every item on the stream is cast to ContentVo, so any other type throws
        // ClassCastException inside the subscriber; codes other than 0 are ignored.
        loginOutOb.subscribe({ `object` ->

             val vo = `object` as ContentVo

            // Posting to the UI thread lets startActivity and finish run there, whatever thread
            // the bus delivers on.
            runOnUiThread {
                if (vo.code == 0) {
                    MainActivity2.getInstance()!!.socketManager.loginOut = false
                    // Only the token key is blanked here, whereas the quit dialog clears every
                    // stored preference.
                    SharedPreferencesHelper.putString(this@SettingActivity, "token", "")
                    MyApplication.getInstance()?.setLogin(false)
                    MainActivity2.getInstance()!!.socketManager.token = ""
                    AuthManager.instance.clearUserInfo()
                    startActivity(LoginActivity::class.java)
                    finish()
                    Log.e("99999999999999","99999999999999")
                }
            }
        })
    }

    override fun setOnClickListener() {
        mChangePwd.setOnClickListener(this)
        mPwdGuard.setOnClickListener(this)
        mBlacklist.setOnClickListener(this)
        mFeedback.setOnClickListener(this)
        mContact.setOnClickListener(this)
        mAbout.setOnClickListener(this)
        mQuit.setOnClickListener(this)
        LayoutForget.setOnClickListener(this)

    }

    /**
     * Password guard, change password, blacklist and quit depend on MyApplication's login flag:
     * when logged out they show a toast and open LoginActivity instead. The other rows open their
     * screen directly, and ids with no branch do nothing.
     */
    override fun onClick(view: View) {

        when (view.id) {

            R.id.setting_pwd_guard -> {

                if (MyApplication.getInstance()!!.isLogin()) {
                    startActivity(PwdGuardActivity::class.java)
                } else {
                    showToast("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }


            }
            R.id.setting_change_pwd -> {

                if (MyApplication.getInstance()!!.isLogin()) {
                    startActivity(ChangePwdActivity::class.java)
                } else {
                    showToast("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }

            }
            R.id.Layout_Forget ->{
                startActivity(ForgetActivity::class.java)
            }
            R.id.setting_blacklist -> {

                if (MyApplication.getInstance()!!.isLogin()) {
                    startActivity(BlacklistActivity::class.java)
                } else {
                    showToast("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }

            }
            R.id.setting_feedback -> startActivity(FeedbackActivity::class.java)
            R.id.setting_contact -> {
                // The target page receives its address under the key url.
                val bundle = Bundle()
                bundle.putString("url", "http://www.ride-app.example/contact-us.html")
                startActivity(AboutUsActivity::class.java, bundle)
            }
            R.id.setting_about -> {

                startActivity(AboutActivity::class.java)
            }
            R.id.setting_quit -> {
                if (MyApplication.getInstance()!!.isLogin()) {
                    selectDialog()
                } else {
                    showToast("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }

            }

        }
    }

    override fun onResume() {
        super.onResume()
        //始终隐藏软键盘
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun findViewsById() {

        mTitleView = findViewById(R.id.titleView)
        mChangePwd = findViewById(R.id.setting_change_pwd)
        mPwdGuard = findViewById(R.id.setting_pwd_guard)
        mBlacklist = findViewById(R.id.setting_blacklist)
        mFeedback = findViewById(R.id.setting_feedback)
        mContact = findViewById(R.id.setting_contact)
        mAbout = findViewById(R.id.setting_about)
        mQuit = findViewById(R.id.setting_quit)
        LayoutForget=findViewById(R.id.Layout_Forget)

    }

    /**
     * Builds the quit confirmation by hand: no title bar, a transparent window background from
     * ColorDrawable(0) so only the inflated layout is drawn, and the activity dimmed behind it.
     */
    fun selectDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this, R.layout.dialog_delete_mima, null) as LinearLayout
        dialog.setContentView(view)

        val btnsure = view.findViewById<View>(R.id.btn_sure) as Button
        val btncancle = view.findViewById<View>(R.id.btn_cancel) as Button
        val tvContent = view.findViewById<View>(R.id.tv_content) as TextView

        tvContent.setText("是否确认退出幸运同行？")

        btncancle.setOnClickListener { dialog.dismiss() }
        // Order: the socket logout and the PaySuccessEvent(5) post go out while the token is still
        // set. Then local state is wiped, the home fragment reloads and LoginActivity opens. The
        // dialog is dismissed before finish() so its window is not left attached to a finished
        // activity.
        btnsure.setOnClickListener {
            MainActivity2.getInstance()!!.socketManager.loginout()
            RxBus1.get().post(PaySuccessEvent(5))
            MainActivity2.getInstance()!!.socketManager.loginOut = false
            SharedPreferencesHelper.clear(this@SettingActivity)
            MyApplication.getInstance()?.setLogin(false)
            MainActivity2.getInstance()!!.socketManager.token = ""
            // User info is cleared here with clearUserInfo(), as on the event path above.
            AuthManager.instance.clearUserInfo()
            HomeFragment.instance.getTongluData()
            startActivity(LoginActivity::class.java)

            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

}
