/*
 * Confirms a finished withdrawal by showing the amount passed as the double extra "jine" and the
 * balance saved in shared preferences; both buttons just finish the activity.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.showame.setting.utils.SharedPreferencesHelper

class PwdChangetxActivity : BaseActivity(), View.OnClickListener {
    private lateinit var tv_tip: TextView
    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_pwd_tixian
    }

    override fun setOnClickListener() {
        (ViewFindUtils.find(window.decorView, R.id.iv_close) as ImageView).setOnClickListener(this)
        (ViewFindUtils.find(window.decorView, R.id.btn_to_login) as Button).setOnClickListener(this)
    }

    override fun findViewsById() {
        tv_tip = findViewById<View>(R.id.tv_tip) as TextView
    }

    override fun initWidget() {
        super.initWidget()
        val balance = SharedPreferencesHelper.getString(this, "balance")
        // An empty or missing saved balance prints a fixed 0.00 instead of being parsed.
        if (balance.isNullOrEmpty()) {
            tv_tip.text = "您已成功提现\u00a5${intent.getDoubleExtra("jine", 0.0)},当前余额为\u00a50.00"
        } else {
            tv_tip.text =
                    "您已成功提现\u00a5${intent.getDoubleExtra("jine", 0.0)},当前余额为\u00a5${balance.toDouble() / 100}"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> finish()
            R.id.btn_to_login -> finish()
        }
    }

}
