/*
 * Checks the payment amount the user typed. Only when it parses to a number above zero does it
 * open a PwdInputDialog; otherwise a toast explains the problem. The entered amount is not passed
 * to the dialog.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.PwdInputDialog
import com.lorsalin.takingtaxi.view.TitleView

/**
 * 支付界面
 */
class WalletPayActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView
    private lateinit var mBtnConfirm: Button
    private lateinit var mViewInput: EditText

    override fun setOnClickListener() {
        mBtnConfirm.setOnClickListener(this)
    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_pay))
    }
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mBtnConfirm = findViewById(R.id.wallet_pay_confirm) as Button
        mViewInput = findViewById(R.id.wallet_pay_input) as EditText
    }
    override fun onClick(v: View) {
        if (v.id == R.id.wallet_pay_confirm) {
            // Trimming first means input made only of spaces counts as empty.
            val moneyStr = mViewInput.text.trim().toString()
            if(TextUtils.isEmpty(moneyStr)){
                Toast.makeText(this,"支付金额不能为空", Toast.LENGTH_LONG).show()
            }else{
                // Text that does not parse, such as "abc", falls back to 0.0, so the same check
                // rejects it as it rejects "0" or "-5".
                val money= moneyStr.toDoubleOrNull() ?: 0.0
                if(money<=0){
                    Toast.makeText(this,"支付金额必须大于0", Toast.LENGTH_LONG).show()
                }else{
                    // The dialog is created with only this activity; it gets neither money nor
                    // moneyStr.
                    PwdInputDialog(this).show()
                }
            }
        }
    }
    override fun getRootLayoutId(): Int {
        return R.layout.activity_pay
    }

}
