/*
 * Runs the phone registration screen: the user asks for a verification code, enters it along with
 * a password typed twice, and submits. Requests go out through the socket manager held by
 * MainActivity2. Replies are read from RxBus under keys 1001 (code request) and 1005
 * (registration), which result() subscribes to. Four text watchers keep one flag per field, and
 * those flags decide whether the confirm button is enabled. A successful registration stores the
 * returned user and opens MainActivity2; onDestroy releases both bus streams and the countdown.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.Utils
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentUser
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.GetVCode
import com.lorsalin.takingtaxi.vo.Register
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class RegisterActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView
    private lateinit var mBtnVerification: Button
    private lateinit var mConfirmText: TextView

    private lateinit var mTvXieyi: TextView

    private lateinit var mPhoneEdit: EditText
    /**
     * This field is not private, unlike the other inputs, so code outside this class can reach the
     * code field.
     */
    lateinit var mCodeEdit: EditText
    private lateinit var mPassEdit: EditText
    private lateinit var mAgainEdit: EditText

    /**
     * These four flags are written only by MyTextWatcher, one per input field, and are read
     * together to enable or disable the confirm button.
     */
    private var accountEnable: Boolean = false
    private var codeEnable: Boolean = false
    private var passEnable: Boolean = false
    private var againEnable: Boolean = false

    private var timer: CountDownTimer? = null
    /**
     * This counts down the seconds shown on the resend button. onTick lowers it and onFinish puts
     * it back to 60, so it holds its value between timer runs.
     */
    private var count = 60

    /**
     * These are assigned in register(), so they must be set before result() subscribes and before
     * onDestroy unregisters them.
     */
    private lateinit var getCodeOb: Observable<Any>
    private lateinit var registerOb: Observable<Any>

    override fun getRootLayoutId(): Int {
        return R.layout.activity_register
    }

    /**
     * The views must already be bound by findViewsById, because mTitleView and the edit fields are
     * used here. register() runs before result() because result() subscribes to the observables
     * that register() creates.
     */
    override fun initWidget() {
        super.initWidget()

        this.register()


        mTitleView.title = getString(R.string.text_register)

        // Each watcher gets a type number that MyTextWatcher maps to one flag: 1 for phone, 2 for
        // code, 3 for password and 4 for the repeated password.
        mPhoneEdit.addTextChangedListener(MyTextWatcher(1))
        mCodeEdit.addTextChangedListener(MyTextWatcher(2))
        mPassEdit.addTextChangedListener(MyTextWatcher(3))
        mAgainEdit.addTextChangedListener(MyTextWatcher(4))

        result()
    }

    private fun result() {
        getCodeOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                val vo = o as ContentVo
                // The UI work is wrapped in runOnUiThread, so toasts and view changes run on the
                // main thread whichever thread emits the bus event.
                runOnUiThread {
                    // A code of 0 means the request was accepted: focus moves to the code field
                    // and the resend countdown starts. Any other code shows the content of the
                    // reply as the message.
                    if (vo.code == 0) {
                        showToast("验证码已发送，请查收")
                        mCodeEdit.requestFocus()
                        //获取焦点
                        mCodeEdit.isFocusable = true
                        mCodeEdit.isFocusableInTouchMode = true
                        timerStart()
                    } else {
                        showToast(vo.content.toString())
                    }
                }
            }
        })



        registerOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                val user = o as ContentUser
                runOnUiThread {
                    // The branches resolve like this: code 0 is success, code -1 shows the
                    // already-registered message, and any other code, null included, shows the
                    // wrong-code message. For example, a code of 2 fails the first test and also
                    // fails the -1 test, so it shows the wrong-code message.
                    if (user.code == null || user.code != 0) {
                        if (user.code == null || user.code != -1) {
                            showToast("验证码错误")
                        } else {
                            showToast("手机号已被注册")
                        }
                    } else { //登录成功
                        MyApplication.getInstance()?.run {
                            setLogin(true)
                        }
                        val content = user.content

                        // When content is null, the login flag is already set but nothing is
                        // stored and the screen stays open.
                        if (content != null) {
                            AuthManager.instance.saveUserInfo(content)
                            HeadImageUrl.getUrl(content.userId)
                            MainActivity2.getInstance()!!.getSocketManager()
                                .userId = content.userId
                            SharedPreferencesHelper.putInt(
                                this@RegisterActivity,
                                "userId",
                                content.userId
                            )
                            SharedPreferencesHelper.putInt(
                                this@RegisterActivity,
                                "likes",
                                content.likes
                            )
                            SharedPreferencesHelper.putInt(
                                this@RegisterActivity,
                                "userType",
                                content.userType
                            )
                            // Null string fields are stored as an empty string, so these keys are
                            // always written on success.
                            SharedPreferencesHelper.putString(
                                this@RegisterActivity,
                                "signature",
                                if (content.signature == null) "" else content.signature!!
                            )
                            SharedPreferencesHelper.putString(
                                this@RegisterActivity,
                                "nickname",
                                if (content.nickName == null) "" else content.nickName!!
                            )
                            SharedPreferencesHelper.putString(
                                this@RegisterActivity,
                                "tel",
                                if (content.tel == null) "" else content.tel!!
                            )
                            SharedPreferencesHelper.putString(
                                this@RegisterActivity,
                                "email",
                                if (content.companyEmail == null) "" else content.companyEmail!!
                            )
                            SharedPreferencesHelper.putInt(
                                this@RegisterActivity,
                                "emailVerify",
                                content.emailVerify
                            )
                            SharedPreferencesHelper.putString(
                                this@RegisterActivity,
                                "balance",
                                if (content.balance == null) "" else content.balance!!
                            )
                            SharedPreferencesHelper.putInt(
                                this@RegisterActivity,
                                "sex",
                                content.sex
                            )
                            SharedPreferencesHelper.putString(
                                this@RegisterActivity,
                                "token",
                                if (content.token == null) "" else content.token!!
                            )
                            // finish() removes this screen, so Back from MainActivity2 does not
                            // return to registration.
                            startActivity(MainActivity2::class.java)
                            finish()
                        }
                    }
                }
            }
        })
    }

    /**
     * The timer is created once and reused, and each call restarts it. Each tick lowers count
     * before showing it, so the first tick after a start goes from 60 to 59 and shows "59s". The
     * button stays disabled until onFinish enables it again.
     */
    fun timerStart() {

        if (timer == null) {
            timer = object : CountDownTimer(60000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    count--
                    mBtnVerification.text = "${count}s"
                    mBtnVerification.isEnabled = false
                }

                override fun onFinish() {
                    mBtnVerification.text = "获取验证码"
                    count = 60
                    mBtnVerification.isEnabled = true
                }
            }
        }

        timer!!.start()
    }

    private fun register() {

        // The same keys must be passed to unRegister in onDestroy along with these observables.
        getCodeOb = RxBus.getInstance().register(1001)

        registerOb = RxBus.getInstance().register(1005)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the bus from delivering to a destroyed activity. Cancelling the
        // timer stops its callbacks from touching this activity's button after it is gone.
        RxBus.getInstance().unRegister(1001, getCodeOb)
        RxBus.getInstance().unRegister(1005, registerOb)
        timer?.cancel()
        timer = null
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            currentFocus?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.register_btn_get -> {
                // The phone is checked for being empty before its format, so each case shows its
                // own message. A code is requested only if both checks pass.
                if (TextUtils.isEmpty(mPhoneEdit.text.toString().trim())) {
                    showToast("请输入手机号")
                    return
                }
                if (!isMobileNO(mPhoneEdit.text.toString().trim())) {
                    showToast("手机号码格式不正确！")
                    return
                }
                getVcode()
            }

            R.id.confirm_text -> {
                // Both passwords are compared after trimming. On a mismatch only the repeated
                // field is cleared, and nothing is sent.
                if (mPassEdit.text.toString().trim() != mAgainEdit.text.toString()
                        .trim()) {
                    showToast("两次密码输入不一致")
                    mAgainEdit.setText("")
                    return
                }
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                toRegister()

            }

            R.id.tv_xieyi -> {
                val bundle2 = Bundle()
                bundle2.putString("url", "http://www.rideportal.example/user-agreement.html")
                startActivity(WebViewActivity::class.java, bundle2)
            }
        }

    }

    /**
     * This method only sends the request. The screen reacts in result() to what is posted under
     * key 1005. The password is passed through MD5.encod and sent along with the phone, the code
     * and the value from Utils.getIMEI.
     */
    private fun toRegister() {
        val phone = mPhoneEdit.text.toString().trim()
        val psd = mPassEdit.text.toString().trim()
        val code = mCodeEdit.text.toString().trim()

        val md5Psd = MD5.encod(psd)
        val imei = Utils.getIMEI(this)

        val register = Register(phone, md5Psd, code, imei)

        MainActivity2.getInstance()!!.getSocketManager().register(register)

    }

    /**
     * The trimmed phone number is sent to request a code. Only the subscriber to key 1001 in
     * result() acts on the reply.
     */
    private fun getVcode() {
        val phone = mPhoneEdit.text.toString().trim()
        val code = GetVCode(phone)
        MainActivity2.getInstance()!!.getSocketManager().getVCode(code)
    }

    override fun setOnClickListener() {
        mBtnVerification.setOnClickListener(this)
        mConfirmText.setOnClickListener(this)

        mTvXieyi.setOnClickListener(this)
    }

    override fun findViewsById() {
        mTitleView =
            findViewById<View>(R.id.titleView) as TitleView
        mBtnVerification =
            findViewById<View>(R.id.register_btn_get) as Button
        mConfirmText = findViewById<View>(R.id.confirm_text) as TextView

        mTvXieyi = findViewById<View>(R.id.tv_xieyi) as TextView

        mPhoneEdit =
            findViewById<View>(R.id.register_phone) as EditText
        mCodeEdit =
            findViewById<View>(R.id.code_edit) as EditText
        mPassEdit =
            findViewById<View>(R.id.pass_edit) as EditText
        mAgainEdit =
            findViewById<View>(R.id.again_edit) as EditText
    }

    /**
     * One instance watches each input field. It updates only its own flag and then recomputes the
     * confirm button state from all four flags.
     */
    private inner class MyTextWatcher(private val type: Int) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {

            // A non-empty field sets its flag, except the repeated password, which counts as
            // filled only when its text is exactly 6 characters long. An emptied field clears its
            // flag and shows a prompt for that field.
            if (editable.toString().length > 0) {
                if (type == 1) {
                    accountEnable = true
                } else if (type == 2) {
                    codeEnable = true
                } else if (type == 3) {
                    passEnable = true
                } else {
                    againEnable = editable.toString().length == 6
                }
            } else {
                if (type == 1) {
                    showToast("请输入手机号")
                    accountEnable = false
                } else if (type == 2) {
                    showToast("请输入验证码")
                    codeEnable = false
                } else if (type == 3) {
                    showToast("请输入密码")
                    passEnable = false
                } else {
                    showToast("请再输入密码一次")
                    againEnable = false
                }
            }

            // The button is enabled only when all four flags are true, so clearing any field
            // disables submit again.
            if (accountEnable && codeEnable && passEnable && againEnable) {
                mConfirmText.isEnabled = true
            } else {
                mConfirmText.isEnabled = false
            }
        }
    }

    // Only the length of the number is checked
    private fun isMobileNO(mobiles: String): Boolean {
        return if (mobiles.length != 11) {
            false
        } else {
            true
        }
    }
}
