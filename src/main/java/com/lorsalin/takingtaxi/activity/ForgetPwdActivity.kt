/*
 * Runs the first step of password recovery. The user enters a phone number, requests a
 * verification code, then submits the phone number and code together. Requests go out through the
 * socket manager of MainActivity2's instance. Replies come back as ContentVo objects on two RxBus
 * channels: register() opens them, result() subscribes to them, and onDestroy() closes them. Text
 * watchers set two flags that gate the next button, and a successful code request starts a
 * 60-second countdown on the code button.
 */
package com.lorsalin.takingtaxi.activity

import android.os.CountDownTimer
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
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

/**
 * 忘记密码第一步
 * 验证手机号和验证码
 */
class ForgetPwdActivity:BaseActivity(),View.OnClickListener {
    lateinit var mPhoneEdit: EditText
    lateinit var mCodeEdit: EditText
    /**
     * Created on the first successful code request and reused afterwards, so a later request
     * restarts the same timer.
     */
    private var timer: CountDownTimer? = null
    /**
     * Seconds shown on the code button. It is decremented before each display and reset to 60 when
     * the countdown ends.
     */
    private var count = 60
    private lateinit var mBtnVcode: Button
    private lateinit var mBtnNext: Button
    /**
     * phoneEnable and codeEnable are set only by MyTextWatcher; both are true only when neither
     * field is empty.
     */
    private var phoneEnable = false
    private var codeEnable = false
    private lateinit var mTitleView: TitleView
    private lateinit var getCodeOb: Observable<Any>
    private lateinit var confirmTelVcodeOb: Observable<Any>

    override fun initWidget() {
        super.initWidget()
        // Must run before result(), which subscribes to the observables assigned here; reversing
        // the order would throw on the uninitialized lateinit fields.
        register()
        mTitleView.setTitle(getString(R.string.text_forget_pwd))
        //获取电话号码的状态
        mPhoneEdit.addTextChangedListener(MyTextWatcher(1))
        mCodeEdit.addTextChangedListener(MyTextWatcher(2))
        result()
    }

    private fun result() {
        // Both handlers switch to the UI thread before touching widgets, because the bus may emit
        // on any thread. Code 0 means success; any other code shows the reply's content as a
        // message.
        getCodeOb.subscribe { o ->
            val vo = o as ContentVo
            runOnUiThread {
                if (vo.code == 0){
                    T.showMine("验证码已发送，请查收")
                    mCodeEdit.requestFocus()
                    timerStart()
                }else
                    T.showMine(vo.content.toString())
            }
        }
        confirmTelVcodeOb.subscribe { o ->
            val vo = o as ContentVo
            runOnUiThread {
                if (vo.code == 0){
                    // The trimmed phone number and type 1 go to the next step, and finish()
                    // removes this step from the back stack.
                    val bundle = Bundle()
                    bundle.putString("tel",mPhoneEdit.text.toString().trim())
                    bundle.putInt("type",1)
                    startActivity(ForgetThirdActivity::class.java,bundle)
                    finish()
                }else
                    T.showMine(vo.content.toString())
            }
        }
    }

    fun timerStart() {
        if (timer == null) {
            // 60000 ms total with a 1000 ms interval. count is decremented before display, so the
            // button reads 59s, 58s and so on, and onFinish then restores the label and re-enables
            // it.
            timer = object : CountDownTimer(60000, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    count--
                    mBtnVcode.text = count.toString() + "s"
                    mBtnVcode.isEnabled = false
                }

                override fun onFinish() {
                    mBtnVcode.text = "获取验证码"
                    count = 60
                    mBtnVcode.isEnabled = true
                }
            }
        }
        timer!!.start()
    }

    // 1032: reply to the forget-password code request, 1002: reply to the phone/code confirmation
    private fun register() {
        getCodeOb = RxBus.getInstance().register(1032)
        confirmTelVcodeOb = RxBus.getInstance().register(1002)
    }

    /**
     * Cancelling the timer stops ticks from updating the button after the screen is destroyed.
     * Each observable is unregistered under the key it was registered with.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        RxBus.getInstance().unRegister(1032,getCodeOb)
        RxBus.getInstance().unRegister(1002,confirmTelVcodeOb)
    }

    inner class MyTextWatcher(private val type: Int) :TextWatcher{
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        /**
         * Updates only the flag for this watcher's field, so the other field's state is kept, and
         * clearing a field shows a prompt. The next button is enabled only when both flags are
         * true; for example, a filled phone and an empty code leave it disabled.
         */
        override fun afterTextChanged(s: Editable) {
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

            if (phoneEnable && codeEnable) {
                mBtnNext.isEnabled = true
            } else {
                mBtnNext.isEnabled = false
            }
        }
    }

    override fun setOnClickListener() {
        mBtnVcode.setOnClickListener(this)
        mBtnNext.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_pwd_forward -> {
                // The flags are checked again here, even though the button is already disabled
                // when either flag is false.
                if (phoneEnable && codeEnable) {
                    toConfirmTelVcode()
                }
            }
            R.id.btn_vcode_get -> {
                // The code request is sent only when the trimmed number is non-empty and passes
                // isMobileNO. Otherwise a message is shown and nothing is sent.
                if (TextUtils.isEmpty(mPhoneEdit.text.toString().trim())) {
                    T.showMine("请输入手机号")
                    return
                }
                if (!isMobileNO(mPhoneEdit.text.toString().trim())) {
                    T.showMine("手机号码格式不正确！")
                    return
                }
                getVcode()
            }
        }

    }

    private fun toConfirmTelVcode() {
        val phone = mPhoneEdit.text.toString().trim()
        val vcode = mCodeEdit.text.toString().trim()
        val vo = VerifyVCode(tel = phone,vcode = vcode)
        // getInstance() must not return null; `!!` throws a NullPointerException if it does.
        MainActivity2.getInstance()!!.socketManager.verifyVCode(vo)
    }

    private fun getVcode() {
        val phone = mPhoneEdit.text.toString().trim()
        val vo = GetVCode(phone)
        // The reply is handled by the first subscription in result().
        MainActivity2.getInstance()!!.socketManager.getPwdVCode(vo)
    }
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mPhoneEdit = findViewById(R.id.phone_edit) as EditText
        mCodeEdit = findViewById(R.id.code_edit) as EditText
        mBtnVcode = findViewById(R.id.btn_vcode_get) as Button
        mBtnNext = findViewById(R.id.btn_pwd_forward) as Button

    }

    override fun getRootLayoutId(): Int = R.layout.activity_forget_pwd

    /**
     * Checks length only. Any 11-character string such as "12345678901" passes, and 10 or 12
     * characters fail.
     */
    private fun isMobileNO(mobiles: String): Boolean {
        return  mobiles.length == 11
    }

}
