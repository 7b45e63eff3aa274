/*
 * Screen for changing the payment password: the user types the old password, a new one and a
 * repeat of the new one. Two text watchers validate as the user types, show messages in TextMM and
 * switch the confirm button on or off. A click re-validates with checnkPwd, then sends MD5.encod
 * hashes of the old and new passwords through MainActivity2's socketManager. The reply arrives
 * later on the RxBus stream registered under key 1020, and result() handles it. findViewsById must
 * bind the lateinit views before initWidget uses them, and onDestroy releases the stream.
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
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import io.reactivex.Observable

/**
 * 修改支付密码
 */
class ChangePayPwdActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView
    private lateinit var mViewOldPwd: EditText
    private lateinit var mViewNewPwd: EditText
    private lateinit var mViewNewPwdAgain: EditText
    private lateinit var mBtnConfirm: Button
    /**
     * Taken from RxBus in initWidget under key 1020; result() subscribes to it and onDestroy
     * passes it back to unRegister with the same key.
     */
    private lateinit var scPayPwdOb: Observable<Any>
    /**
     * Inline message area written by both watchers; set to empty text once the checked input
     * passes.
     */
    private lateinit var TextMM: TextView
    private lateinit var TextWJMM: TextView

    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_pay_pwd
    }

    override fun initWidget() {
        super.initWidget()
        // Must run before result(), which subscribes to this lateinit stream.
        scPayPwdOb = RxBus.getInstance().register(1020)
        mTitleView.setTitle(getString(R.string.text_change_pay_pwd))
        result()
        addTextChangedListener()
        // Starts disabled, so the form cannot be sent until a watcher finds both new-password
        // fields valid and equal.
        mBtnConfirm.isEnabled = false
        TextWJMM.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            bundle.putString("tel", "")
            startActivity(ForgetForgetActivity::class.java,bundle)

        }
        // Focuses the old-password field and asks for the keyboard as soon as the screen opens.
        showSoftInputFromWindow(
            this,
            mViewOldPwd
        )
    }



    /**
     * Makes the field focusable, focuses it, then sets the window's soft input state to always
     * visible; onDestroy switches it back to always hidden.
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
    }

    /**
     * Only afterTextChanged does any work. The first watcher checks the new password on its own;
     * the second also compares it with the repeat.
     */
    fun addTextChangedListener() {
        mViewNewPwd!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Trimmed, so spaces at either end neither count toward the six-character minimum
                // nor break the match.
                val newPwd1 = mViewNewPwd!!.text.trim().toString()
                if (TextUtils.isEmpty(newPwd1)) {
                    TextMM!!.text = "新密码不能为空"
                    mViewNewPwd!!.setTextColor(Color.parseColor("#FF0000"))

                } else if (newPwd1.length < 6) {
                    TextMM!!.text = "密码必须大于六位"
                    mViewNewPwd!!.setTextColor(Color.parseColor("#FF0000"))

                } else {
                    TextMM!!.text = ""
                    // Enables confirm only if the repeat already matches: new 123456 with repeat
                    // 123456 enables it, while repeat 12345 disables it.
                    mBtnConfirm!!.isEnabled = newPwd1 == mViewNewPwdAgain!!.text.trim().toString()
                    mViewNewPwd!!.setTextColor(Color.parseColor("#666666"))

                }
            }
        })

        mViewNewPwdAgain!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Both fields are read again, so an edit to the repeat also re-checks the new
                // password.
                val newPwd1 = mViewNewPwd!!.text.trim().toString()
                val newPwdAgain = mViewNewPwdAgain!!.text.trim().toString()
                if (TextUtils.isEmpty(newPwd1)) {
                    TextMM!!.text = "新密码不能为空"
                    // Each failing branch disables confirm, so only the last branch turns it on.
                    mBtnConfirm!!.isEnabled = false
                    mViewNewPwdAgain!!.setTextColor(Color.parseColor("#FF0000"))

                } else if (newPwd1.length < 6) {

                    TextMM!!.text = "密码必须是六位"
                    mBtnConfirm!!.isEnabled = false
                    mViewNewPwdAgain!!.setTextColor(Color.parseColor("#FF0000"))

                } else if (newPwd1 != newPwdAgain) {
                    TextMM!!.text = "确认密码与修改密码不符"
                    mBtnConfirm!!.isEnabled = false
                    mViewNewPwdAgain!!.setTextColor(Color.parseColor("#FF0000"))

                } else {
                    TextMM!!.text = ""
                    mBtnConfirm!!.isEnabled = true
                    mViewNewPwdAgain!!.setTextColor(Color.parseColor("#666666"))

                }
            }
        })
    }


    /**
     * Every event is cast to ContentVo, and its content is shown through T.showMine. The screen
     * closes only when code is 0; any other code leaves the form open for another try. The work
     * goes through runOnUiThread because the subscription sets no scheduler.
     */
    private fun result() {
        scPayPwdOb.subscribe { o ->
            val vo = o as ContentVo
            runOnUiThread(Runnable {
                T.showMine(vo.content.toString())
                if (vo.code == 0) {
                    finish()
                }
            })
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the stream registered in initWidget, so replies stop reaching this closed
        // screen.
        RxBus.getInstance()
            .unRegister(1020, scPayPwdOb)
        // Reverses the always-visible keyboard mode set when the screen opened.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    override fun setOnClickListener() {
        mBtnConfirm.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Trimmed the same way as in the watchers, so the hashed values are the ones that were
        // validated.
        val oldPwd = mViewOldPwd!!.text.trim().toString()
        val newPwd1 = mViewNewPwd!!.text.trim().toString()
        val newPwdAgain = mViewNewPwdAgain!!.text.trim().toString()
        if (checnkPwd(oldPwd, newPwd1, newPwdAgain)) {
            // Only hashes leave the screen; the outcome comes back through the 1020 stream in
            // result(), not as a return value.
            MainActivity2.getInstance()!!.socketManager.changePayPwd(
                MD5.encod(oldPwd),
                MD5.encod(newPwd1)
            )
        }
    }

    /**
     * Binds every lateinit view, so it must run before initWidget and setOnClickListener use them.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        mViewOldPwd = findViewById(R.id.pay_pwd_old)
        mViewNewPwd = findViewById(R.id.pay_pwd_new)
        mViewNewPwdAgain = findViewById(R.id.pay_pwd_new_again)
        mBtnConfirm = findViewById(R.id.pay_pwd_confirm)
        TextMM = findViewById(R.id.Text_MM)
        TextWJMM = findViewById(R.id.Text_WJMM)
    }

    /**
     * 检查密码合法性
     */
    private fun checnkPwd(oldPwd: String, newPwd: String, newPwdAgain: String): Boolean {
        // Checks run in this order: old password empty, new password empty, new password shorter
        // than 6, repeat mismatch. The first failure shows its toast and returns false, so only
        // one message appears. For example, an empty old password with new 123 reports only the
        // old-password message.
        if (TextUtils.isEmpty(oldPwd)) {
            T.showMine("原密码不能为空")
            return false
        }
        if (TextUtils.isEmpty(newPwd)) {
            T.showMine("新密码不能为空")
            return false
        }
        if (newPwd.length < 6) {
            T.showMine("密码必须是6位数字")
            return false
        }
        if (newPwdAgain != newPwd) {
            T.showMine("两次密码输入不一致")
            return false
        }
        return true
    }
}
