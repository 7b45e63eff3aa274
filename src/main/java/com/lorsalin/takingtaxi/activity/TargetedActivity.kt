/*
 * Lets the user pay an amount from their stored balance to a phone number, which is typed in or
 * read by a QR scanner. The next button checks the amount, number, balance and own number, then
 * opens PayPassDialog. The password's MD5 hash goes over the socket, and its result comes back on
 * RxBus channel 1021. On success, payFee sends a PayWal or PayFee request depending on type. The
 * payment outcome arrives on the APP_TOUR_PAY channel, and a success opens
 * ValuationSuccessActivity with the remaining balance. Both channels are registered in
 * findViewsById and released in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.content.Intent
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
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.PayPassDialog
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.lorsalin.takingtaxi.vo.PayFee
import com.lorsalin.takingtaxi.vo.PayWal
import com.showame.setting.utils.SharedPreferencesHelper

import io.github.xudaojie.qrcodelib.CaptureActivity
import io.reactivex.Observable
import io.reactivex.functions.Consumer

//对点支付
class TargetedActivity : BaseActivity(), View.OnClickListener {

    /**
     * onActivityResult matches this request code to recognise the result coming back from
     * CaptureActivity.
     */
    private val REQUEST_QR_CODE = 1

    /**
     * This value is read from the launching intent; 5 selects the other-party label, the PayWal
     * path and the "对方" user text, while any other value takes the driver path.
     */
    var type: Int = 0
    private lateinit var titleText: TextView
    private lateinit var tv_rmb: TextView
    private lateinit var mTypeText: TextView
    private lateinit var mEtFinalPrice: EditText
    private lateinit var mEtInputTel: EditText
    private lateinit var mNextText: TextView
    /**
     * This is the RxBus stream for the password check result; identityResult subscribes to it and
     * onDestroy unregisters it.
     */
    private lateinit var payPwdOb: Observable<Any>
    private lateinit var tourPayOb: Observable<Any>
    /**
     * This is assigned only in the next_text click handler, so payFee and payResult rely on that
     * click having happened first.
     */
    lateinit var price: String
    /**
     * This is set only after every check in the click handler passes, and it is sent as the payee
     * number in both payment paths.
     */
    lateinit var mTel: String

    /**
     * MyTextWatcher sets these two flags, and the next button is enabled only while both are true.
     */
    private var feeEnable = false
    private var phoneEnable = false

    //判断金额输入的窗口控制
    private val DECIMAL_DIGITS = 2
    /**
     * This single-slot array is refilled on each amount edit and assigned as the field's whole
     * filter list, which replaces any filters set before.
     */
    private val INPUT_FILTER_ARRAY = arrayOfNulls<InputFilter>(1)

    private var totalFee = 0.0

    private var targetId = 0

    /**
     * initWidget subscribes to the two observables assigned here, so this must run before it.
     */
    override fun findViewsById() {
        titleText = findViewById(R.id.title_text) as TextView
        titleText.text = "支付"

        mTypeText = findViewById(R.id.type_text) as TextView

        tv_rmb = findViewById(R.id.tv_rmb) as TextView
        val tv_rmbs = findViewById(R.id.tv_rmbs) as TextView
        tv_rmb.text = "支付余额 (" + 0xA5.toChar().toString() + ")"
        tv_rmbs.text = 0xA5.toChar().toString()

        mEtFinalPrice = findViewById(R.id.et_final_price) as EditText
        mEtInputTel = findViewById(R.id.et_input_tel) as EditText
        mNextText = findViewById(R.id.next_text) as TextView

        // 1021: pay password confirmation result
        payPwdOb = RxBus.getInstance().register(1021)
        tourPayOb = RxBus.getInstance().register(TPMsg.APP_TOUR_PAY)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering needs the same keys and observable instances that were registered in
        // findViewsById.
        RxBus.getInstance().unRegister(1021, payPwdOb)
        RxBus.getInstance().unRegister(TPMsg.APP_TOUR_PAY, tourPayOb)
    }

    override fun initWidget() {
        // The !! throws if the activity is started without extras.
        type = intent.extras!!.getInt("type")
        if (type == 5) {
            mTypeText.text = "对方的手机号码"
        }

        targetId = intent.extras!!.getInt("targetId")

        //设置金额输入框只能输入两位小数
        mEtFinalPrice.addTextChangedListener(MyTextWatcher(1))

        mEtInputTel.addTextChangedListener(MyTextWatcher(2))

        // These subscriptions attach to the streams that findViewsById created.
        identityResult()
        payResult()
    }

    private fun payResult() {
        tourPayOb.subscribe(object : Consumer<Any> {
            override fun accept(obj: Any) {
                val vo = obj as ContentVo
                this@TargetedActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        showToast(vo.content.toString())
                        if (vo.code == 0) {
                            // The stored balance is in hundredths; for example, "2000" becomes
                            // 20.0, minus a price of 12.5, giving "7.5".
                            val balance = (SharedPreferencesHelper.getString(this@TargetedActivity,
                                    "balance").toInt().toDouble() / 100 - price.toDouble()).toString()

                            keyHind()
                            val bundle = Bundle()
                            if (type == 5) {
                                bundle.putString("user", "对方")
                            } else {
                                bundle.putString("user", "司机")
                            }
                            // The payee phone number is passed as the name, and price and total
                            // carry the same value.
                            bundle.putString("name", mTel)
                            bundle.putString("price", price)
                            bundle.putString("total", price)
                            bundle.putString("balance", balance)

                            startActivity(ValuationSuccessActivity::class.java, bundle)

                        }
                    }
                })
            }
        })
    }

    /**
     * Hides the soft keyboard only when the window already has a decor view; peekDecorView does
     * not create one.
     */
    fun keyHind() {
        val view = window.peekDecorView()
        if (view != null) {
            val inputMethodManager = getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun identityResult() {
        // The callback may run off the main thread, so the work is posted to the UI thread; a code
        // of 0 moves on to the payment request, and anything else just shows the server message.
        payPwdOb.subscribe(object : Consumer<Any> {
            override fun accept(obj: Any) {
                val vo = obj as ContentVo
                this@TargetedActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (vo.code == 0) {
                            payFee()
                        } else {
                            showToast(vo.content.toString())
                        }
                    }
                })
            }
        })
    }

    /**
     * Both paths send the actual and total amounts as rounded hundredths; a price of "12.5" gives
     * "1250" for each.
     */
    fun payFee() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val nickName = SharedPreferencesHelper.getString(this, "nickname")
        if (type == 5) {
            val actual = Math.round(price.toDouble() * 100).toString()
            val total = Math.round(price.toDouble() * 100).toString()
            val msgType = TPMsg.TYPE_TOUR_PAY
            val payWal = PayWal(userId, mTel, 0, actual, nickName, total, msgType)
            // The !! throws if MainActivity2 has no live instance.
            MainActivity2.getInstance()!!.socketManager.payWal(payWal)
        } else {
            val tourId = SharedPreferencesHelper.getString(this, "tourId")
            val actual = Math.round(price.toDouble() * 100).toString()
            val total = Math.round(price.toDouble() * 100).toString()
            val msgType = TPMsg.TYPE_PAY_DRIVER
            val payFee = PayFee(userId, tourId, mTel, 0, actual, nickName, total,msgType)
            MainActivity2.getInstance()!!.socketManager.payFee(payFee)
        }
    }

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener(this)
        mNextText.setOnClickListener(this)
        findViewById<View>(R.id.iv_qr_code).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // The !! throws on a null view; only the three ids registered in setOnClickListener are
        // handled.
        when (v!!.id) {
            R.id.back_layout -> {
                keyHind()
                finish()
            }
            R.id.iv_qr_code -> startActivityForResult(Intent(this, CaptureActivity::class.java),
                    REQUEST_QR_CODE)
            R.id.next_text -> {
                price = mEtFinalPrice.text.toString().trim()
                val tel = mEtInputTel.text.toString().trim()
                if (TextUtils.isEmpty(price) || price.toDoubleOrNull() == null) {
                    showToast("请输入总行程费用！")
                    return
                }
                if (!isMobileNO(tel)) {
                    showToast("手机号码格式不正确，请检查后输入！")
                    return
                }

                // The balance is kept as a string of hundredths, so the price is scaled the same
                // way before comparing; 12.5 against "1000" is 1250 > 1000, which is rejected.
                val balance = SharedPreferencesHelper.getString(this, "balance")
                if (Math.round(price.toDouble() * 100) > balance.toInt()) {
                    showToast(" 余额不足，请充值再支付！")
                    return
                }

                // Compares against the user's own stored number, to stop paying oneself.
                if (SharedPreferencesHelper.getString(this, "tel") == tel) {
                    showToast("自己不能给自己支付！")
                    return
                }
                mTel = tel

                val builder = PayPassDialog.Builder(this)
                builder.setType(1)
                builder.setPrice(price.toDouble())
                builder.setClickListener(object : PayPassDialog.ClickListener {
                    // The dialog hands back the plain password, which identityPwd hashes before
                    // sending.
                    override fun onClick(pass: String) {
                        identityPwd(pass)
                    }
                })
                val createDialog = builder.create()
                createDialog.show()
            }
        }
    }

    /**
     * Only the MD5 hash leaves the device, and the reply comes back asynchronously on channel 1021
     * to identityResult.
     */
    private fun identityPwd(pass: String) {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val payPwd = MD5.encod(pass)

        val identityPayPwd = IdentityPayPwd(userId, payPwd)
        MainActivity2.getInstance()!!.socketManager.identityPayPwd(identityPayPwd)
    }

    /**
     * Only the length is checked; any 11-character string passes.
     */
    private fun isMobileNO(mobiles: String): Boolean {
        return mobiles.length == 11
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_QR_CODE && data != null) {
            val result = data.getStringExtra("result")
            // The scanned text is accepted only if it passes the same 11-character check.
            if (isMobileNO(result)) {
                mEtInputTel.setText(result)
            } else {
                showToast("手机号码格式不正确~！")
            }
        }
    }


    override fun getRootLayoutId(): Int {
        return R.layout.activity_targeted
    }

    /**
     * The constructor's type shadows the activity's type; 1 marks the amount field, and any other
     * value marks the phone field.
     */
    private inner class MyTextWatcher(private val type: Int) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        /**
         * Caps the length from the dot position; "12." has its dot at index 2, so the limit is
         * 2+2+1=5, allowing "12.34". Without a dot, the limit is 10 characters.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (type == 1 && s.length > 0) {
                val s2 = s.toString()
                if (s2.contains(".")) {
                    val maxLen = s2.indexOf(".") + DECIMAL_DIGITS + 1
                    INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(maxLen)
                } else {
                    INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(10)
                }
                mEtFinalPrice.filters = INPUT_FILTER_ARRAY

            }
        }

        /**
         * A toast is shown each time a field is cleared, and the next button is re-evaluated on
         * every edit of either field.
         */
        override fun afterTextChanged(s: Editable) {
            if (s.toString().length > 0) {
                if (type == 1) {
                    feeEnable = true
                } else {
                    phoneEnable = true
                }
            } else {
                if (type == 1) {
                    showToast("请输入总行程费用")
                    feeEnable = false
                } else {
                    showToast("请输入司机号码")
                    phoneEnable = false
                }

            }

            if (phoneEnable && feeEnable) {
                mNextText.isEnabled = true
            } else {
                mNextText.isEnabled = false
            }
        }
    }

}
