/*
 * Shows the last screen of password recovery and sends the user on from its single button. The
 * "to" extra read in initWidget decides where the button leads. Exactly "login" opens
 * LoginActivity. Any other value, or no extra at all, opens SettingActivity and relabels the
 * button.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView
import com.mob.tools.log.MobUncaughtExceptionHandler

class ForgetResultActivity:BaseActivity(),View.OnClickListener {

    private lateinit var mTitleView: TitleView
    private lateinit var tvBack: TextView
    private var to: String? = ""

    override fun initWidget() {
        super.initWidget()
        MobUncaughtExceptionHandler.register()
        mTitleView.setTitle(getString(R.string.text_forget_pwd))
        // Stays null when the intent has no "to" extra. TextUtils.equals treats null as unequal to
        // "login", so that case goes to settings.
        to = intent.getStringExtra("to")
        if (!TextUtils.equals(to, "login")) {
            tvBack.text = "返回设置"
        }
    }

    override fun setOnClickListener() {
        tvBack.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.confirm_text -> {
                if (TextUtils.equals(to, "login")) {
                    startActivity(LoginActivity::class.java)
                } else {
                    startActivity(SettingActivity::class.java)
                }
            }
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        tvBack = findViewById(R.id.confirm_text) as TextView
    }

    override fun getRootLayoutId(): Int = R.layout.activity_forget_forget_result


}
