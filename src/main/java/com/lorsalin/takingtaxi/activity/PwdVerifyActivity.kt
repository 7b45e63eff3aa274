/*
 * Checks the user's login or payment password before opening PwdQuestionActivity. The intent's
 * questionType selects the input: 1 shows the plain EditText and 2 shows the six-cell
 * VerificationCodeView. Entered text goes through identityPwd, which MD5-hashes it and sends it
 * through MainActivity2's socket manager. Replies arrive later on the RxBus streams that
 * register() sets up under keys 1018 and 1021, and result() handles them. On code 0 the next
 * screen opens with questionType and this one finishes; any other code shows the reply content in
 * TextMM. onDestroy releases both streams under the same keys.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.VerificationCodeView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import java.util.Timer

class PwdVerifyActivity : BaseActivity() {


    private lateinit var mTitleView: TitleView

    private lateinit var ed_pwd: EditText

    private lateinit var next_text: TextView

    private lateinit var passView: VerificationCodeView

    private lateinit var TextTiter: TextView

    private lateinit var ViewE: View

    private lateinit var TextMM:TextView

    private lateinit var verifyLoginPwdOb: Observable<Any>

    private lateinit var verifyPayPwdOb: Observable<Any>

    val timer: Timer = Timer()

    /**
     * 1 selects the login password and 2 the payment password; with the default 0, neither branch
     * in initWidget changes visibility or the title.
     */
    private var questionType = 0


    override fun initWidget() {
        super.initWidget()

        // This must run before result(), because result() subscribes to the two lateinit
        // observables assigned here.
        register()

        questionType = intent.getIntExtra("questionType", 0)


        if (questionType == 1) {
            passView.setVisibility(View.GONE)
            ed_pwd.setVisibility(View.VISIBLE)
            ViewE.setVisibility(View.VISIBLE)
            TextTiter.text = "请输入登录密码"

            showSoftInputFromWindow(this as Activity, ed_pwd)
        }
        if (questionType == 2) {
            passView.setVisibility(View.VISIBLE)
            ed_pwd.setVisibility(View.GONE)
            ViewE.setVisibility(View.GONE)
            TextTiter.text = "请输入支付密码"

            passView.showInputFromWindow(this as Activity)

        }

        passView.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {

            }

            override fun deleteContent() {

            }

            // Only a complete six-character entry is sent; anything shorter just clears the
            // previous error text.
            override fun inputSuccess() {
                if (passView.inputContent!!.length != 6) {
                    TextMM!!.text = ""
                    return
                }
                identityPwd(passView?.inputContent!!)
            }

        })


        mTitleView.setTitle("密码保护")

        MainActivity2.getInstance()!!.getSocketManager().searchAllQues()

        // afterTextChanged runs after every edit, so verification goes out whenever the trimmed
        // text is exactly 6 characters, e.g. typing "123456" sends once. Reaching 5 or 7
        // characters resets the colour and the error.
        ed_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pwd = ed_pwd.text.toString()

                if (pwd.trim().length != 6) {
                    TextMM!!.text = ""
                    // This undoes the red colour that a failed login reply sets in result().
                    ed_pwd.setTextColor(Color.parseColor("#333333"))
                    return
                }

                identityPwd(ed_pwd.text.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        result()

    }

    /**
     * 弹出键盘
     *
     * @param activity  activity
     * @param editText  需要获取焦点的EditText
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * 弹出键盘
     *
     * @param activity  activity
     * @param editText  需要获取焦点的VerificationCodeView
     */
    fun showInputFromWindow(activity: Activity, editText: VerificationCodeView) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun result() {
        // The login-reply handler wraps view updates in runOnUiThread, so they run on the main
        // thread whichever thread emits.
        verifyLoginPwdOb.subscribe({ contentVo ->
            val contentVo = contentVo as ContentVo

            runOnUiThread {
                if (contentVo.code == 0) {
                    TextMM.text = ""
                    val bundle = Bundle()
                    bundle.putInt("questionType", questionType)
                    startActivity(PwdQuestionActivity::class.java, bundle)
                    finish()
                } else {
                    ed_pwd.setTextColor(Color.parseColor("#FF0000"))
                    TextMM.text = contentVo.content.toString()
                }
            }

        })
        // The payment-reply handler works like the login one, but a failure only shows the message
        // and leaves the text colour unchanged.
        verifyPayPwdOb.subscribe({ contentVo ->
            contentVo as ContentVo
            runOnUiThread {
                if (contentVo.code == 0) {
                    TextMM.text = ""
                    val bundle = Bundle()
                    bundle.putInt("questionType", questionType)
                    startActivity(PwdQuestionActivity::class.java, bundle)
                    finish()
                } else {
                    TextMM.text = contentVo.content.toString()
                }
            }

        })

    }

    /**
     * The keys here must match those passed to unRegister in onDestroy, so each stream is released
     * from the slot it was taken from.
     */
    private fun register() {
        verifyLoginPwdOb = RxBus.getInstance()!!.register(1018)
        verifyPayPwdOb = RxBus.getInstance()!!.register(1021)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance()!!.unRegister(1018, verifyLoginPwdOb)
        RxBus.getInstance()!!.unRegister(1021, verifyPayPwdOb)
        timer.cancel()

        // This hides the keyboard that showSoftInputFromWindow forced to stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun setOnClickListener() {
        next_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The button checks only for emptiness, so any non-empty length is sent, unlike
                // the automatic six-character paths. It always reads ed_pwd, even when
                // questionType 2 hides it.
                val pwd = ed_pwd.text.toString().trim()

                if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空")
                    return
                }
                identityPwd(pwd)

            }

        })
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        ed_pwd = findViewById(R.id.ed_pwd)

        next_text = findViewById(R.id.tv_next)

        passView = findViewById(R.id.passView)

        TextTiter = findViewById(R.id.Text_Titer)

        ViewE = findViewById(R.id.View_E)

        TextMM = findViewById(R.id.Text_MM)


    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_pwd_verify
    }

    private fun identityPwd(pwd: String) {
        var userId = SharedPreferencesHelper.getInt(this, "userId")
        // Only the MD5 digest of the password leaves the device, paired with the userId stored in
        // SharedPreferences.
        var logPwd: String = MD5.encod(pwd)

        var contentVo = IdentityPayPwd(userId, logPwd)

        // Any questionType other than 1, including the default 0, goes to the payment-password
        // check.
        if (questionType == 1) {
            MainActivity2.getInstance()!!.getSocketManager().verifyLoginPwd(contentVo)
        } else {
            MainActivity2.getInstance()!!.getSocketManager().identityPayPwd(contentVo)
        }
    }
}
