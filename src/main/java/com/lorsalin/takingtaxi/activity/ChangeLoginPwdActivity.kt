/*
 * Screen for changing the login password. Two text watchers check the new password and its
 * confirmation on each edit, show a message in TextMM and enable the confirm button only when both
 * are valid. A click checks the fields again, hashes the old and new passwords with MD5 and sends
 * them through MainActivity2's socket manager. The reply comes back on the RxBus stream registered
 * in initWidget, and a success code ends the session. The fields are lateinit, so findViewsById
 * has to run before initWidget reads them.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.SCLoginPwd
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ChangeLoginPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initWidget, subscribed in result() and unregistered in onDestroy with the same
     * tag and the same instance.
     */
    private lateinit var scLoginPwdOb: Observable<Any>
    private lateinit var mTitleView: TitleView
    private lateinit var mViewOldPwd: EditText
    private lateinit var mViewNewPwd: EditText
    private lateinit var mViewNewPwdAgain: EditText
    private lateinit var mBtnConfirm: Button
    /**
     * Shows the current validation message from the watchers and is set to empty when the input
     * passes.
     */
    private lateinit var TextMM: TextView

    override fun initWidget() {
        super.initWidget()
        // 1017: RxBus tag for the login password change result
        scLoginPwdOb = RxBus.getInstance().register(1017)
        mTitleView.setTitle(getString(R.string.text_change_login_pwd))
        // Must come after the register call above, because result() subscribes to scLoginPwdOb;
        // reading it earlier throws UninitializedPropertyAccessException.
        result()
        addTextChangedListener()
        // Only the watchers enable the button, and only when the trimmed new password has at least
        // six characters and equals the confirmation.
        mBtnConfirm.isEnabled = false
        showSoftInputFromWindow(this, mViewOldPwd)
    }

    fun addTextChangedListener() {
        mViewNewPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Also compares against the confirmation field, so the button can be enabled when the
            // confirmation was typed first. Example: new "abc12" has length 5, fails the check and
            // turns red; new "abc123" with confirmation "abc123" enables the button.
            override fun afterTextChanged(s: Editable?) {
                val trim = mViewNewPwd.text.trim().toString()
                if (TextUtils.isEmpty(trim)) {
                    TextMM.text = "新密码不能为空"
                    mBtnConfirm.isEnabled = false
                    mViewNewPwd.setTextColor(Color.parseColor("#FF0000"))
                } else if (trim.length < 6) {
                    mBtnConfirm.isEnabled = false
                    TextMM.text = "密码必须大于六位"
                    mViewNewPwd.setTextColor(Color.parseColor("#FF0000"))
                } else {
                    TextMM.text = ""
                    // Both sides are trimmed, so "abc123 " and "abc123" count as equal.
                    mBtnConfirm.isEnabled = trim == mViewNewPwdAgain.text.trim().toString()
                    mViewNewPwd.setTextColor(Color.parseColor("#666666"))
                }
            }
        })
        mViewNewPwdAgain.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Same checks as the first watcher, plus a mismatch message, but the colour is applied
            // to the confirmation field.
            override fun afterTextChanged(s: Editable?) {
                val manyPwd = mViewNewPwd.text.trim().toString()
                val againPwd = mViewNewPwdAgain.text.trim().toString()
                if (TextUtils.isEmpty(manyPwd)) {
                    mBtnConfirm.isEnabled = false
                    TextMM.text = "新密码不能为空"
                    mViewNewPwdAgain.setTextColor(Color.parseColor("#FF0000"))
                } else if (manyPwd.length < 6) {
                    mBtnConfirm.isEnabled = false
                    TextMM.text = "密码必须是六位"
                    mViewNewPwdAgain.setTextColor(Color.parseColor("#FF0000"))
                } else if (!manyPwd.equals(againPwd)) {
                    mBtnConfirm.isEnabled = false
                    TextMM.text = "确认密码与修改密码不符"
                    mViewNewPwdAgain.setTextColor(Color.parseColor("#FF0000"))
                } else {
                    TextMM.text = ""
                    mBtnConfirm.isEnabled = true
                    mViewNewPwdAgain.setTextColor(Color.parseColor("#666666"))
                }
            }
        })
    }

    /**
     * 主动回去焦点并显示软键盘
     *
     * @param activity
     * @param editText
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // The window asks for the keyboard to be shown; onDestroy switches it to always hidden.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun result() {
        // Each event is cast to ContentVo, so an event of another type on this tag throws
        // ClassCastException. The returned subscription is not stored; it ends when the observable
        // is unregistered.
        scLoginPwdOb.subscribe(Consumer {
            it as ContentVo
            // The toast and navigation are posted to the UI thread regardless of the thread RxBus
            // emits on.
            runOnUiThread {
                showToast(it.content.toString())
                // Only code 0 ends the session; any other code just shows the content as a toast.
                if (it.code == 0) {
                    // Ends the session: logs the socket out, sets its loginOut flag, empties the
                    // saved and in-memory tokens, marks the app logged out, then opens the success
                    // screen and finishes. Throws if MainActivity2.instance is null.
                    MainActivity2.instance!!.socketManager.loginout()
                    MainActivity2.instance!!.socketManager.loginOut = true
                    SharedPreferencesHelper.putString(this, "token", "")
                    MyApplication.getInstance()?.setLogin(false)
                    MainActivity2.instance!!.socketManager.token = ""
                    startActivity(PwdChangeSuccessActivity::class.java)
                    finish()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Must use the same tag and observable that initWidget registered.
        RxBus.getInstance().unRegister(1017, scLoginPwdOb)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun setOnClickListener() {
        mBtnConfirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val oldPwd = mViewOldPwd.text.trim().toString()
        val newPwd = mViewNewPwd.text.trim().toString()
        val newPwdAgain = mViewNewPwdAgain.text.trim().toString()
        // Repeats the checks on click, because the watchers never look at the old password.
        if (checnkPwd(oldPwd, newPwd, newPwdAgain)) {
            // Only the MD5 hashes go into SCLoginPwd. The reply arrives later through result(),
            // not from this call.
            val userId = SharedPreferencesHelper.getInt(this, "userId")
            val scLoginPwd =
                SCLoginPwd(userId, MD5.encod(oldPwd), MD5.encod(newPwd))
            MainActivity2.instance!!.socketManager.changeLoginPwd(scLoginPwd)
        }
    }

    /**
     * Checks run in order, and the first failure shows a long toast and returns false. For
     * example, an empty old password fails before the new one is looked at. The old password is
     * only checked for being non-empty.
     */
    private fun checnkPwd(oldPwd: String, newPwd: String, newPwdAgain: String): Boolean {
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(this, "原密码不能为空", Toast.LENGTH_LONG).show()
            return false
        } else if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show()
            return false
        } else if (newPwd.length < 6) {
            Toast.makeText(this, "密码必须是6位数字", Toast.LENGTH_LONG).show()
            return false
        } else if (!newPwdAgain.equals(newPwd)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Each cast throws if the layout holds a different view type under that id.
     */
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mViewOldPwd = findViewById<View>(R.id.login_pwd_old) as EditText
        mViewNewPwd = findViewById<View>(R.id.login_pwd_new) as EditText
        mViewNewPwdAgain = findViewById<View>(R.id.login_pwd_new_again) as EditText
        mBtnConfirm = findViewById<View>(R.id.login_pwd_btn) as Button
        TextMM = findViewById<View>(R.id.Text_MM) as TextView
    }

    /**
     * This layout must define every id that findViewsById looks up.
     */
    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_login_pwd
    }
}
