/*
 * Shows a payment confirmation built from string extras: who was paid, a name, the price, the
 * total and the remaining balance, each amount prefixed with a yuan sign. The back button opens
 * MainActivity and finishes this screen rather than just returning to the previous one.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.widget.TextView

import com.lorsalin.takingtaxi.R

import java.math.BigDecimal

class ValuationSuccessActivity : BaseActivity() {

    private lateinit var titleText : TextView
    private lateinit var tv_user : TextView
    private lateinit var tv_name : TextView
    private lateinit var tv_price : TextView
    private lateinit var tv_total : TextView
    private lateinit var tv_balance : TextView

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener {
            startActivity(MainActivity::class.java)
            finish()
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_valuation_success
    }

    override fun findViewsById() {
        titleText = findViewById(R.id.title_text)
        tv_user = findViewById(R.id.tv_user)
        tv_name = findViewById(R.id.tv_name)
        tv_price = findViewById(R.id.tv_price)
        tv_total = findViewById(R.id.tv_total)
        tv_balance = findViewById(R.id.tv_balance)
    }

    override fun initWidget() {
        titleText.text = "支付"
        val dollar = '¥'
        val user = intent.getStringExtra("user")
        val name = intent.getStringExtra("name")
        val price = intent.getStringExtra("price")
        val total = intent.getStringExtra("total")
        val balance = intent.getStringExtra("balance")
        // user is placed in a string template, so a missing extra shows up as the literal text
        // "null".
        tv_user.text = "您已成功支付给$user"
        tv_name.text = name
        tv_price.text = "$dollar${price!!.toDouble()}"
        tv_total.text = "总费用为 $dollar${total!!.toDouble()}"
        // The balance is rounded half up to two decimals from the double's exact binary value,
        // then turned back into a Double. So "3.456" shows ¥3.46, but "3.10" shows ¥3.1.
        val balanceDecimal = BigDecimal(balance!!.toDouble())
        var qAccountForceFlow = balanceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        tv_balance.text ="$dollar$qAccountForceFlow"
    }

}
