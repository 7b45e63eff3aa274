/*
 * Lets the user choose which password to reset and passes the choice to ForgetThirdActivity. The
 * phone number arrives as the "tel" extra and is forwarded unchanged, null included if it was
 * absent. The choice is taken from the login radio button alone.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.TitleView

class ForgetSecondActivity:BaseActivity(),View.OnClickListener {


    private var tel: String? =null
    private lateinit var mLoginRadio: RadioButton
    private lateinit var mPayRadio: RadioButton
    private lateinit var mTitleView: TitleView
    private lateinit var mConfirmText: TextView

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_forget_pwd))
        tel = intent.getStringExtra("tel")
    }

    override fun setOnClickListener() {
        mConfirmText.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.confirm_text -> {
                // Type 2 results whenever the login button is unchecked, including when no button
                // is selected at all.
                val type = if (mLoginRadio.isChecked) 1 else 2
                Logger.e("type = $type")
                val bundle = Bundle()
                bundle.putInt("type", type)
                bundle.putString("tel", tel)
                startActivity(ForgetThirdActivity::class.java, bundle)
                // finish() drops this screen, so going back from the next step skips it.
                finish()
            }
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mLoginRadio = findViewById(R.id.login_radio) as RadioButton
        mPayRadio = findViewById(R.id.pay_radio) as RadioButton
        mConfirmText = findViewById(R.id.confirm_text) as TextView
    }

    override fun getRootLayoutId(): Int = R.layout.activity_forget_second
}
