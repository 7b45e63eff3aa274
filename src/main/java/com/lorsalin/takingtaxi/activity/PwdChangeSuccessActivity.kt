/*
 * Result screen shown after a password change: it hides the soft keyboard on each resume and
 * routes its two controls, the close icon to MainActivity2 and the login button to LoginActivity.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.ViewFindUtils

/**
 * Desp: 修改密码成功
 */
class PwdChangeSuccessActivity : BaseActivity(), View.OnClickListener {
    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_pwd_result
    }

    /**
     * Views are looked up from the decor view here because findViewsById keeps no references to
     * them.
     */
    override fun setOnClickListener() {
        (ViewFindUtils.find(window.decorView, R.id.iv_close) as ImageView).setOnClickListener(this)
        (ViewFindUtils.find(window.decorView, R.id.btn_to_login) as Button).setOnClickListener(this)
    }

    override fun findViewsById() {
    }

    override fun initWidget() {
        super.initWidget()
    }

    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> startActivity(MainActivity2::class.java)
            R.id.btn_to_login -> startActivity(LoginActivity::class.java)
        }
    }
}
