/*
 * Runs the phone-number and verification-code step of password recovery. Button taps send requests
 * through the socket manager of `MainActivity2`, and the server replies arrive as `ContentVo`
 * objects on two `RxBus` observables. `initWidget` must call `register` before `result`
 * subscribes, because both observables are `lateinit`. A successful code request starts a
 * 60-second countdown on the code button. A successful verification forwards `type` and the phone
 * number to `ForgetThirdNewActivity`, and `onDestroy` unregisters the observables and cancels the
 * timer.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.GetVCode
import com.lorsalin.takingtaxi.vo.VerifyVCode
import io.reactivex.Observable

/**找回密码：手机号验证码校验*/
class ForgetForgetActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView
    lateinit var mPhoneEdit: EditText
    lateinit var mCodeEdit: EditText
    private lateinit var mBtnVcode: Button
    private lateinit var mBtnNext: Button
    /**
     * Only `MyTextWatcher` sets these flags, and they mean "field is non-empty", not "field is
     * valid".
     */
    private var phoneEnable = false
    private var codeEnable = false
    private lateinit var getCodeOb: Observable<Any>
    private lateinit var confirmTelVcodeOb: Observable<Any>
    private var timer: CountDownTimer? = null
    /**
     * Each tick decrements this before showing it, so the first tick shows "59s". `onFinish`
     * resets it to 60.
     */
    private var count = 60
    /**
     * Focuses the field and forces the keyboard visible; `onDestroy` switches the mode back to
     * always hidden.
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun initWidget() {
        super.initWidget()
        register()
        mTitleView.setTitle(getString(R.string.text_forget_pwd))
        // The watcher type picks which flag to update: 1 is the phone field, 2 is the code field.
        mPhoneEdit.addTextChangedListener(MyTextWatcher(1))
        mCodeEdit.addTextChangedListener(MyTextWatcher(2))
        result()

        showSoftInputFromWindow(this@ForgetForgetActivity, mPhoneEdit)
    }

    private fun result() {
        // A bus item that is not a `ContentVo` throws at the cast. The UI work is posted to the
        // main thread whatever thread delivers the item.
        getCodeOb.subscribe { t ->
            val vo = t as ContentVo
            runOnUiThread {
                // A code of 0 counts as success; any other code shows the server's `content` as a
                // toast.
                if (vo.code == 0){
                    T.showMine("验证码已发送，请查收")
                    mCodeEdit.requestFocus();
                    timerStart()
                }else{
                    T.showMine(vo.content.toString())
                }
            }
        }
        confirmTelVcodeOb.subscribe { t ->
            val vo = t as ContentVo
            runOnUiThread {
                if (vo.code == 0){
                    val bundle = Bundle()
                    // Requires the starting intent to carry extras, since `extras!!` throws
                    // otherwise. The `type` value is passed on unchanged.
                    bundle.putInt("type", intent.extras!!.getInt("type"))
                    bundle.putString("tel", mPhoneEdit.text.toString().trim())
                    startActivity(ForgetThirdNewActivity::class.java, bundle)
                    finish()
                }else{
                    T.showMine(vo.content.toString())
                }
            }
        }
    }

    fun timerStart(){
        // The timer is built once and reused, so a later `start()` restarts the full 60 seconds.
        // The button stays disabled during a countdown, which blocks new requests.
        if (timer == null){
            timer =object: CountDownTimer(60000, 1000){
                override fun onFinish() {
                    mBtnVcode.text = "获取验证码"
                    count = 60
                    mBtnVcode.isEnabled = true
                }

                override fun onTick(millisUntilFinished: Long) {
                    count--
                    mBtnVcode.text = count.toString()+"s"
                    mBtnVcode.isEnabled = false
                }

            }
        }
        timer!!.start()
    }

    // 1032: 找回密码验证码消息，1002: 手机号验证码校验消息
    private fun register() {
         getCodeOb = RxBus.getInstance().register(1032)
         confirmTelVcodeOb = RxBus.getInstance().register(1002)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1032, getCodeOb)
        RxBus.getInstance().unRegister(1002, confirmTelVcodeOb)
        // Cancelling stops ticks from writing to the button after the activity is gone.
        timer?.cancel()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun setOnClickListener() {
        mBtnVcode.setOnClickListener(this)
        mBtnNext.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.btn_vcode_get -> {
                // The empty check runs first, so an empty field shows "enter number" rather than
                // "bad format".
                if (TextUtils.isEmpty(mPhoneEdit.text.toString().trim())) {
                    T.showMine("请输入手机号")
                } else {

                    if (!isMobileNO(mPhoneEdit.text.toString().trim())) {
                        T.showMine("手机号码格式不正确！")
                    } else {
                        getVcode()
                    }
                }
            }
            R.id.btn_pwd_forward -> {
                // Does nothing unless both fields are non-empty, which matches the Next button's
                // enabled state.
                if (phoneEnable && codeEnable) {
                    toConfirmTelVcode()
                }
            }
            else -> {

            }
        }

    }

    private fun toConfirmTelVcode() {
        val tel = mPhoneEdit.text.toString().trim()
        val `vcode` = mCodeEdit.text.toString().trim()
        val param = VerifyVCode(tel, vcode)
        // Requires a live `MainActivity2` instance. The reply comes back on the bus and is handled
        // in `result`.
        MainActivity2.getInstance()!!.getSocketManager().verifyVCode(param)
    }

    private fun getVcode() {
        val tel = mPhoneEdit.text.toString().trim()
        val code = GetVCode(tel)
        MainActivity2.getInstance()!!.getSocketManager().getPwdVCode(code)
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mPhoneEdit = findViewById<View>(R.id.phone_edit) as EditText
        mCodeEdit = findViewById<View>(R.id.code_edit) as EditText
        mBtnVcode = findViewById<View>(R.id.btn_vcode_get) as Button
        mBtnNext = findViewById<View>(R.id.btn_pwd_forward) as Button
    }

    // 只校验长度为11位
    private fun isMobileNO(mobiles: String): Boolean {
        // Any 11-character string passes: "12345678901" is accepted and a 10-digit number is
        // rejected.
        return mobiles.length == 11
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_forget_pwd
    }

    inner class MyTextWatcher(private val type: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Runs after every edit, so clearing either field shows its prompt toast and clears
            // its flag.
            if (s.toString().isNotEmpty()) {
                if (type == 1) {
                    phoneEnable = true
                } else if (type == 2) {
                    codeEnable = true
                }
            } else {
                if (type == 1) {
                    T.showMine("请输入手机号")
                    phoneEnable = false
                } else if (type == 2) {
                    T.showMine("请输入验证码")
                    codeEnable = false
                }
            }
            // The Next button is enabled only while both flags are true; e.g. deleting the code
            // disables it again.
            if (phoneEnable && codeEnable) {
                mBtnNext.isEnabled = true
            } else {
                mBtnNext.isEnabled = false
            }
        }
    }
}
