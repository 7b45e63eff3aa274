/*
 * Collects a six-digit payment password twice, enables the submit button only when the two entries
 * match, and sends the MD5 hash with the stored phone number through MainActivity2's socket
 * manager. The server's reply comes back on RxBus key 1022. That stream is registered in
 * initWidget and subscribed in result. On code 0 the hash is saved into the user info and shared
 * preferences, and the screen closes. The same stream is unregistered in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.VerificationCodeView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.ResetPwd
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable

class ChangeZJPwdActivity : BaseActivity() {

    private lateinit var mTitleView: TitleView
    private lateinit var passView: VerificationCodeView
    lateinit var passView1: VerificationCodeView
    private lateinit var Text_Titer: TextView
    private lateinit var login_pwd_btn: Button
    /**
     * Reply stream for RxBus key 1022. It must be assigned before result() subscribes, because
     * reading an unassigned lateinit property throws.
     */
    private lateinit var scPayPwdOb: Observable<Any>

    @SuppressLint("CheckResult")
    override fun initWidget() {
        super.initWidget()
        scPayPwdOb = RxBus.getInstance().register(1022)

        mTitleView.setTitle("支付密码设置")
        // Runs after the registration above, so scPayPwdOb is already set when result subscribes
        // to it.
        result()

        Text_Titer.setText("请输入支付密码")
        passView.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {

            }

            override fun deleteContent() {
            }

            // After six digits, the first view is hidden and the confirm view is shown with the
            // keyboard, so the second entry goes into passView1.
            override fun inputSuccess() {
                val trim = passView.inputContent!!
                if (trim.length == 6) {
                    Text_Titer.setText("请确认支付密码")
                    passView.visibility = View.GONE
                    passView1.visibility = View.VISIBLE
                    passView1.showInputFromWindow(this@ChangeZJPwdActivity as Activity)
                }
            }
        })

        passView1.setInputCompleteListener(object :VerificationCodeView.InputCompleteListener{
            override fun inputComplete() {
            }

            override fun deleteContent() {
            }

            // The button's enabled state follows the latest comparison: a mismatch shows a toast
            // and disables it, and a match enables it.
            override fun inputSuccess() {
                val trim = passView.inputContent!!
                if (trim.length == 6) {
                    if (!passView.inputContent.equals(passView1.inputContent)) {
                        Toast.makeText(this@ChangeZJPwdActivity, "两次密码不同", Toast.LENGTH_LONG).show()
                        login_pwd_btn.setEnabled(false)
                    }else {
                        login_pwd_btn.setEnabled(true)
                    }
                }
            }

        })


        login_pwd_btn.setOnClickListener {
            // Rejects a partial confirm entry. The value sent is the hash of the confirm view's
            // text.
            if (passView1.inputContent.length<6){
                return@setOnClickListener
            }
            // The phone number comes from shared preferences with an empty default. The password
            // is hashed before it is placed in ResetPwd.
            val tel = SharedPreferencesHelper.getString(this@ChangeZJPwdActivity, "tel", "")
            val md5Pwd = MD5.encod(passView1.inputContent)
            val resetPwd = ResetPwd(tel, 2, md5Pwd)
            // The non-null assertion throws if MainActivity2 has no current instance.
            MainActivity2.getInstance()!!.socketManager.reSetPwd(resetPwd)
        }
        passView.showInputFromWindow(this as Activity)
    }

    @SuppressLint("CheckResult")
    private fun result(){
        scPayPwdOb.subscribe{
            // The cast assumes every event on key 1022 is a ContentVo. The UI work is posted to
            // the main thread.
            val vo=it as ContentVo
            runOnUiThread {
                T.showMine("${vo.content}")
                if (vo.code==0){
                    val userInfo = AuthManager.instance.userInfo
                    // The hash is recomputed from passView1, so the confirm view must still hold
                    // the submitted digits when the reply arrives.
                    val md5Pwd = MD5.encod(passView1.inputContent)
                    userInfo.payPwd=md5Pwd
                    AuthManager.instance.saveUserInfo(userInfo)
                    SharedPreferencesHelper.putString(this@ChangeZJPwdActivity,"payPwd",md5Pwd)
                    finish()
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the stream registered under the same key 1022 in initWidget.
        RxBus.getInstance().unRegister(1022, scPayPwdOb)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//关闭输入法

    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        passView = findViewById<View>(R.id.passView) as VerificationCodeView
        passView1 = findViewById<View>(R.id.passView1) as VerificationCodeView
        Text_Titer = findViewById<View>(R.id.Text_Titer) as TextView
        login_pwd_btn = findViewById<View>(R.id.login_pwd_btn) as Button
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_zj_pwd
    }

    override fun setOnClickListener() {
    }

}
