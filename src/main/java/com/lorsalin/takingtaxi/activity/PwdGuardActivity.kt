/*
 * Security-password menu with two entries, one to reset the login password and one to reset the
 * payment password. Both open PwdVerifyActivity with a questionType extra, 1 for login and 2 for
 * payment. When the current user has no payment password yet, the payment entry instead shows a
 * confirmation dialog that can lead to ChangeZJPwdActivity.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.view.TitleView

/**
 *  设置安全密码
 */
class PwdGuardActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTitleView: TitleView
    private lateinit var mViewPwdGuardLogin: RelativeLayout
    private lateinit var mViewPwdGuardPay: RelativeLayout

    override fun getRootLayoutId(): Int {
        return R.layout.activity_pwd_guard
    }

    override fun setOnClickListener() {
        // This uses the lateinit views, so findViewsById must have run before it, or the access
        // throws UninitializedPropertyAccessException.
        mViewPwdGuardLogin.setOnClickListener(this)
        mViewPwdGuardPay.setOnClickListener(this)
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mViewPwdGuardLogin = findViewById<View>(R.id.pwd_guard_login) as RelativeLayout
        mViewPwdGuardPay = findViewById<View>(R.id.pwd_guard_pay) as RelativeLayout
    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_pwd_guard))
    }

    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.pwd_guard_login -> {
                // 重置登录密码
                val bundle = Bundle()
                bundle.putInt("questionType", 1)
                startActivity(PwdVerifyActivity::class.java,bundle)
            }
            R.id.pwd_guard_pay -> {
                // 重置支付密码
                if (TextUtils.isEmpty(AuthManager.instance.userInfo.payPwd)) {
                    selectDialog()
                } else {
                    val bundle = Bundle()
                    bundle.putInt("questionType", 2)
                    startActivity(PwdVerifyActivity::class.java,bundle)
                }
            }
            else->{

            }
        }
    }


    /**
     * Builds a new untitled dialog on each call with a transparent window background, so only the
     * inflated layout's own drawing shows, and dims the activity behind it.
     */
    fun selectDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Tapping outside does nothing, so the dialog closes only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val layout = View.inflate(this, R.layout.dialog_delete_mima, null) as LinearLayout
        dialog.setContentView(layout)
        val sure = layout.findViewById<View>(R.id.btn_sure) as Button
        val cancel = layout.findViewById<View>(R.id.btn_cancel) as Button
        val textViewChat = layout.findViewById<View>(R.id.tv_content) as TextView
        textViewChat.text = "您尚未设置支付密码，是否现在去设置？"
        cancel.setOnClickListener { dialog.dismiss() }
        sure.setOnClickListener {
                // The setup screen is started before the dialog is dismissed, and this activity
                // stays in the back stack beneath it.
                startActivity(Intent(this, ChangeZJPwdActivity::class.java))
                dialog.dismiss()
        }
        dialog.show()
    }


}
