/*
 * Password menu screen with two rows. One row opens ChangeLoginPwdActivity. The other checks
 * AuthManager's userInfo.payPwd: if it is empty, a dialog offers to open ChangeZJPwdActivity, and
 * otherwise ChangePayPwdActivity opens. The keyboard is forced hidden every time the screen
 * resumes.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
 * 修改密码
 */
class ChangePwdActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTitleView:TitleView
    private lateinit var mViewLoginPwd:RelativeLayout
    private lateinit var mViewPayPwd:RelativeLayout

    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_pwd
    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_change_pwd))
    }

    override fun setOnClickListener() {
        mViewLoginPwd.setOnClickListener(this)
        mViewPayPwd.setOnClickListener(this)
    }

    /**
     * Set on each resume, not once, so the keyboard stays hidden whenever this screen comes back
     * to the front.
     */
    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.change_login_pwd -> startActivity(ChangeLoginPwdActivity::class.java)
            // TextUtils.isEmpty is true for both null and an empty value, and either one sends the
            // user to the setup prompt instead of the change screen.
            R.id.change_pay_pwd -> if (TextUtils.isEmpty(AuthManager.instance.userInfo.payPwd)){
                //没有支付密码时提示去设置
                selectDialog()
            }else{
                startActivity(ChangePayPwdActivity::class.java)
            }
            else->{
            }
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        mViewLoginPwd = findViewById(R.id.change_login_pwd)
        mViewPayPwd = findViewById(R.id.change_pay_pwd)
    }

    /**
     * Builds a title-less dialog from dialog_delete_mima with a transparent background and a
     * dimmed backdrop. Touches outside do not close it; only its two buttons do. Confirm opens
     * ChangeZJPwdActivity and then dismisses, while cancel only dismisses.
     */
    fun selectDialog() {
        val dialog = Dialog(this)
        // Android requires window features to be requested before setContentView, which is called
        // below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this, R.layout.dialog_delete_mima, null) as LinearLayout
        dialog.setContentView(view)
        val btn_sure = view.findViewById<View>(R.id.btn_sure) as Button
        val btn_cancel = view.findViewById<View>(R.id.btn_cancel) as Button
        val tv_content = view.findViewById<View>(R.id.tv_content) as TextView
        tv_content.text = "您尚未设置支付密码，是否现在去设置？"
        btn_cancel.setOnClickListener { dialog.dismiss() }
        btn_sure.setOnClickListener {
            startActivity(Intent(this, ChangeZJPwdActivity::class.java))
            dialog.dismiss()
        }
        dialog.show()
    }
}
