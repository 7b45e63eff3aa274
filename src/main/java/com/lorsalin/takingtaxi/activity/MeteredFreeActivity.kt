/*
 * Charges a fare worked out from the distance in the intent, using two socket round trips. Tapping
 * the next button opens a pay-password dialog, and the hashed password is sent for checking. The
 * reply comes back on the RxBus observable registered under 1021. A zero code there sends the fare
 * payment, whose reply comes back on the observable under 1212. A zero code on that reply opens
 * the success screen with the remaining balance and closes this one.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.socket.TPMsg
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.PayPassDialog
import com.lorsalin.takingtaxi.view.PayPwdEditText
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.lorsalin.takingtaxi.vo.PayFee
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 顺风车
 */

class MeteredFreeActivity : BaseActivity() , View.OnClickListener{

    private var distance = 0f
    private var precent = 0
    private var targetId = 0
    /**
     * Unrounded fare. totalFee holds it rounded to two decimals, and that rounded value is what
     * gets charged.
     */
    var price = 0.0//费用
    var name: String? = ""
    var totalFee = 0.0
    private var type = 0

    private var mEt: PayPwdEditText? = null

    /**
     * Both are assigned in findViewsById, so initWidget, which subscribes to them, must run after
     * it or the lateinit access throws.
     */
    private lateinit var payPwdOb: Observable<Any>
    private lateinit var tourPayOb: Observable<Any>

    private lateinit var titleText:TextView
    private lateinit var mTvFinalPrice:TextView

    override fun getRootLayoutId(): Int {
        return R.layout.activity_shunfeng
    }

    override fun findViewsById() {
        titleText = findViewById<View>(R.id.title_text) as TextView
        mTvFinalPrice = findViewById<View>(R.id.tv_final_price) as TextView

        // Each register here is paired with an unRegister under the same code in onDestroy.
        payPwdOb = RxBus.getInstance().register(1021)
        tourPayOb = RxBus.getInstance().register(1212)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1021, payPwdOb)
        RxBus.getInstance().unRegister(1212, tourPayOb)
    }

    override fun initWidget() {
        targetId = intent.extras.getInt("targetId")
        distance = intent.extras.getFloat("distance")
        name = intent.getStringExtra("name")
        titleText.text = "顺风车付费"

        // The fare is distance divided by 1000, times 0.5. For example, 2500 gives 1.25.
        price = (distance/1000) * 0.5
        // Going through the two-decimal string rounds the charged amount the same way it is
        // displayed.
        totalFee = doubleToString(price).toDouble()
        mTvFinalPrice.text = doubleToString(price)

        identityResult()
        payResult()
    }

    private fun payResult() {
        // Whatever thread emits the reply, the UI work is posted to the main thread through
        // runOnUiThread.
        tourPayOb.subscribe({
            val vo = it as ContentVo
            runOnUiThread {
                T.showMine("${vo.content}")
                if (vo.code == 0){
                    keyHind()
                    val balance = SharedPreferencesHelper.getString(this, "balance")
                    // The stored balance string is divided by 100 before the rounded fare is taken
                    // off. For example, "1000" with a fare of 1.25 leaves 8.75.
                    var bLEFT = balance.toInt()/100.0 - doubleToString(price).toDouble()
                    val bundle = Bundle()
                    bundle.putString("user","队长")
                    bundle.putString("name", name)
                    bundle.putString("price", doubleToString(price).toDouble().toString())
                    bundle.putString("total", doubleToString(totalFee).toDouble().toString())
                    bundle.putString("balance", bLEFT.toString())
                    startActivity(ValuationSuccessActivity::class.java,bundle)
                    finish()
                }
            }
        })
    }

    /**
     * peekDecorView returns null while the window has no decor view yet, and the keyboard is then
     * left alone.
     */
    fun keyHind() {
        val view = window.peekDecorView()
        if (null != view) {
            val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun identityResult() {
        payPwdOb.subscribe({
            val vo = it as ContentVo
            runOnUiThread {
                // Only a zero code goes on to payment. Any other code just shows the reply's
                // message.
                if (vo.code == 0) {
                    payFee()
                } else{
                    T.showMine("${vo.content}")
                }
            }
        })
    }

    fun payFee() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val nickname = SharedPreferencesHelper.getString(this, "nickname")
        // Amounts are sent as whole hundredths in a string, so 1.25 becomes "125". Math.round
        // absorbs floating error, such as 0.29 * 100 giving 28.999999999999996, which rounds to
        // 29.
        val payFee = PayFee(userId, tourId, null, targetId,
            Math.round(totalFee * 100).toString(), nickname, Math.round(totalFee * 100).toString(), TPMsg.TYPE_TOUR_PAY)
        // The non-null assertion throws if MainActivity2.getInstance returns null.
        MainActivity2.getInstance()!!.socketManager.payFee(payFee)
    }

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener(this)
        findViewById<View>(R.id.next_text).setOnClickListener(this)
        findViewById<View>(R.id.rule_layout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id){
            R.id.back_layout ->{
                keyHind()
                finish()
            }
            R.id.next_text -> {
                // The dialog is built with type 1 and the rounded price, and its callback receives
                // the entered password.
                var financeType = 1
                val builder = PayPassDialog.Builder(this)
                builder.setType(financeType)
                builder.setPrice(doubleToString(price).toDouble())
                builder.setClickListener(object : PayPassDialog.ClickListener {
                    override fun onClick(pass: String) {
                        identityPwd(pass)
                    }
                })
                mEt = builder.payPwdEditText
                val dialog = builder.create()
                dialog.show()
            }
            R.id.rule_layout ->{
                val bundle = Bundle()
                bundle.putInt("type",4)
                startActivity(ValuationRuleActivity::class.java,bundle)
            }
        }
    }

    private fun identityPwd(pass: String) {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        // The request carries only the MD5.encod result, not the raw password.
        val payPwd = MD5.encod(pass)
        val identityPayPwd = IdentityPayPwd(userId, payPwd)
        MainActivity2.getInstance()!!.socketManager.identityPayPwd(identityPayPwd)
    }

    fun doubleToString(num: Double): String {
        val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
        return df.format(num)
    }

}
