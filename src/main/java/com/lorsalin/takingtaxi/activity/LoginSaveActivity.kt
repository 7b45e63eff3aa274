/*
 * Login screen for a saved account that routes taps to other screens. setOnClickListener registers
 * the activity itself for the confirm button and the forget-password text, and onClick branches on
 * the view id. initWidget sets up the title bar, whose right-hand text opens RegisterActivity. The
 * views are lateinit, so findViewsById must run before both.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

class LoginSaveActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView

    private lateinit var mBtnConfirm: Button

    private lateinit var mViewForgetPwd: TextView

    override fun onClick(v: View) {
        // Ids other than the two registered in setOnClickListener match no branch and do nothing.
        // Confirm opens MeActivity directly.
        when (v.id) {
            R.id.login_btn_confirm -> {
                startActivity(MeActivity::class.java)
            }
            R.id.login_save_forget -> {
                startActivity(ForgetPwdActivity::class.java)
            }
        }
    }

    override fun setOnClickListener() {
        mBtnConfirm.setOnClickListener(this)
        mViewForgetPwd.setOnClickListener(this)
    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_login))
        // The right-hand title text offers to switch account, and tapping it opens
        // RegisterActivity through the listener set below.
        mTitleView.setRightText("切换账号")
        mTitleView.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                startActivity(RegisterActivity::class.java)
            }
        })
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mBtnConfirm = findViewById(R.id.login_btn_confirm) as Button
        mViewForgetPwd = findViewById(R.id.login_save_forget) as TextView
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_login_save
    }
}
