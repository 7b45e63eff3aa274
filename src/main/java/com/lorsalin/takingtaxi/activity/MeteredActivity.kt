/*
 * Lets the user enter a trip fare, works out their own share from a percentage and route ratio
 * passed in the intent, and runs a two-step payment over the socket. The RxBus streams registered
 * in findViewsById are lateinit and are subscribed in initWidget, so findViewsById must run first;
 * onDestroy unregisters both. The text watcher keeps price and totalFee current. Next opens a
 * password dialog and identityPwd sends the password; a code-0 reply on APP_USER_CONFIRM_PAY_PWD
 * triggers payFee, and a code-0 reply on APP_TOUR_PAY opens the success screen with the amounts
 * and the remaining balance.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.socket.TPMsg
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.PayPassDialog
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.lorsalin.takingtaxi.vo.PayFee
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class MeteredActivity : BaseActivity(), View.OnClickListener {

    private var type: Int = 0
    /**
     * Percentage taken off the entered fare to get price; 0 skips both the reduction and the route
     * ratio.
     */
    private var precent: Int = 0
    private var targetId: Int = 0
    /**
     * Multiplier applied only when type is not 1 and precent is nonzero; if the extra is missing
     * it stays 0.0, which makes price 0 and blocks Next.
     */
    private var routePrecent = 0.0
    private lateinit var titleText: TextView
    private lateinit var typeText: TextView
    private lateinit var mTvFinalPrice: TextView
    val rmb = '\u00A5'
    private lateinit var mEtInputPrice: EditText
    /**
     * Share the user pays, while totalFee holds the full entered fare; payFee sends both in cents.
     */
    private var price = 0.0
    private var totalFee = 0.0
    private lateinit var payPwdOb: Observable<Any>
    private lateinit var tourPayOb: Observable<Any>
    private var name: String? = ""

    override fun getRootLayoutId(): Int {
        return R.layout.activity_metered
    }

    override fun findViewsById() {
        titleText = findViewById(R.id.title_text) as TextView
        typeText = findViewById(R.id.type_text) as TextView
        mTvFinalPrice = findViewById(R.id.tv_final_price) as TextView
        mEtInputPrice = findViewById(R.id.et_input_price) as EditText
        (findViewById(R.id.tv_rmb) as TextView).text = rmb.toString()

        // The keys registered here must match the unRegister calls in onDestroy, or the
        // subscriptions made in initWidget outlive the activity.
        payPwdOb = RxBus.getInstance().register(TPMsg.APP_USER_CONFIRM_PAY_PWD)
        tourPayOb = RxBus.getInstance().register(TPMsg.APP_TOUR_PAY)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(TPMsg.APP_USER_CONFIRM_PAY_PWD, payPwdOb)
        RxBus.getInstance().unRegister(TPMsg.APP_TOUR_PAY, tourPayOb)
    }

    override fun initWidget() {
        // 1: 打表计价,2:一口价
        type = intent.extras!!.getInt("type")
        precent = intent.extras!!.getInt("precent")
        targetId = intent.extras!!.getInt("targetId")
        routePrecent = intent.getDoubleExtra("routePrecent", 0.0)
        name = intent.getStringExtra("name")
        Logger.e("路线比 = $routePrecent")

        when (type) {
            1 -> {
                titleText.text = "打表计价"
                typeText.text = "打表价格(" + rmb + ")"
                mEtInputPrice.hint = "请输入当前打表价格"
            }
            2 -> {
                typeText.text = "一口价价格(" + rmb + ")"
                titleText.text = "一口价"
                mEtInputPrice.hint = "请填写队长的打车总费用"
            }
            else -> {
                typeText.text = "预估价格(" + rmb + ")"
                titleText.text = "预估价"
                mEtInputPrice.hint = "请填写队长的打车总费用"
            }
        }
        identityResult()
        payResult()
    }

    private fun payResult() {
        // Results may arrive off the main thread, so UI work is posted with runOnUiThread.
        tourPayOb.subscribe({ o ->
            val cv = o as ContentVo
            runOnUiThread {
                showToast(cv.content.toString())
                if (cv.code == 0) {
                    keyHind()
                    // The stored balance is an integer string in cents, and toInt throws on
                    // anything else; for example "5000" with price 12.5 gives 50.0 - 12.5 = 37.5.
                    val balance = SharedPreferencesHelper.getString(this, "balance").toInt() / 100.0 - doubleToString(price).toDouble()
                    val bundle = Bundle ()
                    bundle.putString("user", "队长")
                    bundle.putString("name", name)
                    // Passing through doubleToString rounds to two decimals before the value is
                    // turned back into a string, so 12.5 is stored as "12.5".
                    bundle.putString("price", doubleToString(price).toDouble().toString())
                    bundle.putString("total", doubleToString(totalFee).toDouble().toString())
                    bundle.putString("balance", balance.toString())
                    startActivity(ValuationSuccessActivity::class.java, bundle)
                    finish()
                }
            }
        })
    }

    /**
     * 隐藏软键盘
     */
    fun keyHind() {
        val view = this.window.peekDecorView()
        if (view != null) {
            val inputmanger = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun identityResult() {
        // Only code 0 moves on to payFee; any other code just shows the server message.
        payPwdOb.subscribe({ o ->
            val cv = o as ContentVo
            runOnUiThread {
                if (cv.code == 0) {
                    payFee()
                } else {
                    showToast(cv.content.toString())
                }
            }
        })
    }

    private fun payFee() {
        // Amounts go out in cents: 12.5 becomes "12.50", then 1250.0, then Math.round gives 1250,
        // sent as "1250".
        val fee = PayFee(
                SharedPreferencesHelper.getInt(this, "userId"),
                SharedPreferencesHelper.getString(this, "tourId"),
                null,
                targetId,
                Math.round(doubleToString(price).toDouble() * 100).toString(),
                SharedPreferencesHelper.getString(this, "nickname"),
                Math.round(doubleToString(totalFee).toDouble() * 100).toString(),
                TPMsg.TYPE_PAY_CAPTAIN)

        // getInstance()!! throws if no MainActivity2 instance is available.
        MainActivity2.getInstance()!!.socketManager.payFee(fee)
    }

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener(this)
        findViewById<View>(R.id.next_text).setOnClickListener(this)
        findViewById<View>(R.id.rule_layout).setOnClickListener(this)

        // 设置小数点位数
        mEtInputPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Caps the field length so at most DECIMAL_DIGITS digits can follow the dot; for
            // "12.3" the limit is 2 + 2 + 1 = 5, allowing "12.34". Without a dot the cap is 10
            // characters. Assigning the array replaces any other filters on the field.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    val contents = s.toString()
                    if (contents.contains(".")) {
                        // 小数点位置加上小数位数后的最大长度
                        val index = contents.indexOf(".") + DECIMAL_DIGITS + 1
                        INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(index)
                    } else {
                        INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(10)
                    }
                    mEtInputPrice.filters = INPUT_FILTER_ARRAY
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Text that does not parse, such as ".", leaves price and totalFee unchanged and
                // shows "--".
                if (!TextUtils.isEmpty(s) && s.toString().toDoubleOrNull() != null) {
                    if (precent != 0) {
                        totalFee = s.toString().toDouble()

                        if (type == 1) {
                            // With a fare of 100 and precent 20, type 1 gives 80; other types with
                            // routePrecent 0.5 give 100 * 80 / 100 * 0.5 = 40.
                            price = (s.toString().toDouble() * (100 - precent) / 100)
                        } else {
                            price = (s.toString().toDouble() * (100 - precent) / 100 * routePrecent)
                        }
                    } else {
                        totalFee = s.toString().toDouble()
                        price = s.toString().toDouble()
                    }
                    mTvFinalPrice.text = doubleToString(price)
                } else {
                    mTvFinalPrice.text = "--"
                }
            }
        })
    }

    fun doubleToString(num: Double): String {
        return DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(num)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.back_layout -> {
                keyHind()
                finish()
            }
            R.id.next_text -> {
                // A price of exactly 0.0 covers both nothing typed yet and a result that computes
                // to zero.
                if (price == 0.0) {
                    showToast("请输入总行程费用！")
                    return
                }
                // 输入支付密码弹窗
                val builder = PayPassDialog.Builder(this)
                builder.setType(1)
                // The dialog shows the same two-decimal rounded amount that payFee will charge.
                builder.setPrice(doubleToString(price).toDouble())
                builder.setClickListener(object: PayPassDialog.ClickListener {
                    override fun onClick(pass: String) {
                        identityPwd(pass)
                    }
                })
                val dialog = builder.create()
                dialog.show()
            }
            R.id.rule_layout -> {
                val bundle = Bundle()
                bundle.putString("url", "http://www.app-site.example/payment-rule.html")
                startActivity(WebViewActivity::class.java, bundle)
            }
        }
    }

    private fun identityPwd(pass: String) {
        // The password is sent only after passing through MD5.encod; the reply arrives on
        // payPwdOb.
        val pwd = IdentityPayPwd(
                SharedPreferencesHelper.getInt(this, "userId"),
                MD5.encod(pass)
        )
        MainActivity2.getInstance()!!.socketManager.identityPayPwd(pwd)
    }

    /**
     * Read by onTextChanged to size the length filter.
     */
    private val DECIMAL_DIGITS = 2// 小数的位数

    /**
     * A single-slot array reused on every keystroke: slot 0 is overwritten and the array is
     * reassigned to the field.
     */
    private val INPUT_FILTER_ARRAY = arrayOfNulls<InputFilter>(1)

}
