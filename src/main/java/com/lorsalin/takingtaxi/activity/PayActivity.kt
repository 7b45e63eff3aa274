/*
 * Runs a payment screen that charges the amount passed in as "nowPrice", either through WeChat or
 * from the user's account balance. Five RxBus channels are registered in initWidget and subscribed
 * in result(). Socket requests are sent through MainActivity2's socketManager, and their replies
 * come back on those channels to drive the next step. For WeChat, the pay button sends a ToPay,
 * the reply on rechargeOb is handed to the WeChat wrapper, and resultOb finishes with result 333.
 * For balance, a password dialog leads to identityPwd, then payFee on success, then tourPayOb
 * opens ValuationSuccessActivity. onDestroy unregisters every channel.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.socket.TPMsg
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.WeChat
import com.lorsalin.takingtaxi.view.PayPassDialog
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentBalance
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.ContentPay
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.lorsalin.takingtaxi.vo.PayFee
import com.lorsalin.takingtaxi.vo.ToPay
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class PayActivity : BaseActivity() {

    /**
     * Price in cents, set on each pay click by rounding nowPrice * 100, so "12.5" gives 1250.0; it
     * is compared against mBalance.
     */
    internal var m: Double = 0.toDouble()
    /**
     * Raw balance parsed from the server string, shown divided by 100; it stays 0 until the
     * balance reply arrives.
     */
    internal var mBalance: Double = 0.toDouble()

    /*-----------------view-------------*/
    private lateinit var mTitleView: TitleView
    private lateinit var tv_money: TextView
    internal lateinit var tv_balance: TextView

    private lateinit var iv_balance: ImageView
    private lateinit var iv_weixin: ImageView
    private lateinit var rl_help: RelativeLayout
    private lateinit var rl_balance: RelativeLayout
    private lateinit var rl_weixin: RelativeLayout
    private lateinit var btn_pay: Button

    /*-----------------obs-------------*/
    private lateinit var searchBalanceOb: Observable<Any>
    private lateinit var rechargeOb: Observable<Any>
    private lateinit var resultOb: Observable<Any>
    private lateinit var payPwdOb: Observable<Any>
    private lateinit var tourPayOb: Observable<Any>

    internal var type = 1//1-微信支付 0-余额支付
    internal var nowPrice: String? = null
    private var targetId: Int = 0
    internal var name: String? = ""

    /**
     * Registration must come before result() subscribes, and searchBalance is sent last so its
     * reply reaches an existing subscriber.
     */
    override fun initWidget() {
        mTitleView.setTitle("收钱")

        searchBalanceOb = RxBus.getInstance().register(1023)
        rechargeOb = RxBus.getInstance().register(1218)
        resultOb = RxBus.getInstance().register(1089)
        payPwdOb = RxBus.getInstance().register(1021)
        tourPayOb = RxBus.getInstance().register(1212)


        nowPrice = intent.getStringExtra("nowPrice")
        targetId = intent.getIntExtra("targetId", 0)
        name = intent.getStringExtra("name")

        tv_money.text = "¥" + nowPrice
        result()
        MainActivity2.getInstance()!!.socketManager.searchBalance()
    }

    private fun result() {

        // Every handler casts the event to its expected type and posts its work with
        // runOnUiThread, so view updates run on the main thread.
        searchBalanceOb.subscribe { o ->
            val contentBalance = o as ContentBalance
            runOnUiThread {
                if (contentBalance.code == 0) {
                    val balance = contentBalance.content.balance
                    // Stored as a string so the tourPayOb handler can recompute the remaining
                    // balance; null is stored as "".
                    SharedPreferencesHelper.putString(this@PayActivity, "balance", if (balance != null) balance else "")
                    if (TextUtils.isEmpty(contentBalance.content.balance)) {
                        tv_balance.text = "余额支付（¥0.00可用）"
                    } else {
                        mBalance = contentBalance.content.balance!!
                                .toDouble()
                        // Example: balance "1250" becomes mBalance 1250.0 and shows "¥12.5";
                        // Double.toString does not pad to two decimals.
                        tv_balance.text = "余额支付（¥" + (mBalance / 100).toString() + "可用）"
                    }

                }
            }
        }

        rechargeOb.subscribe { o ->
            val wxpay = o as ContentPay
            runOnUiThread {
                if (wxpay.code == 0) {
                    Logger.e("xxxxxxx = " + wxpay.content.wx["partnerid"]);

                    // Renames the lowercase wx keys to the camelCase keys read by
                    // requestWechatpay. A null value leaves its key out of the JSONObject, and
                    // getString there then throws JSONException.
                    val mapParam = JSONObject()
                    mapParam.put("nonceStr", wxpay.content.wx["noncestr"])
                    mapParam.put("prepayId", wxpay.content.wx["prepayid"])
                    mapParam.put("sign", wxpay.content.wx["sign"])
                    mapParam.put("timeStamp", wxpay.content.wx["timestamp"])
                    mapParam.put("appId", wxpay.content.wx["appid"])
                    mapParam.put("partnerId", wxpay.content.wx["partnerid"])
                    mapParam.put("packageValue", wxpay.content.wx["package"])
                    requestWechatpay(mapParam)

                }
            }
        }

        // Final result of the WeChat path: the message is always shown, and only code 0 returns
        // 333 to the caller and closes the screen.
        resultOb.subscribe { o ->
            val vo = o as ContentVo
            runOnUiThread {
                showToast(vo.content.toString())
                if (vo.code == 0) {
                    setResult(333)
                    finish()
                }
            }
        }

        // Reply to the password check; only code 0 continues to payFee, and the keyboard is hidden
        // either way.
        payPwdOb.subscribe { o ->
            val vo = o as ContentVo
            runOnUiThread {
                if (vo.code == 0) {
                    payFee()
                } else {
                    showToast(vo.content.toString())
                }
                keyHind()
            }
        }

        tourPayOb.subscribe { o ->
            val vo = o as ContentVo
            runOnUiThread {
                showToast(vo.content.toString())
                // Closes the progress dialog that payFee opened.
                closeProgressDialog()
                if (vo.code == 0) {
                    keyHind()

                    // Remaining balance is computed locally as stored value / 100 minus the
                    // two-decimal price, e.g. "1250" and "3.5" give 12.5 - 3.5 = 9.0. An empty
                    // stored string makes toInt throw NumberFormatException.
                    var balance = SharedPreferencesHelper.getString(this@PayActivity,
                            "balance").toInt() / 100.toDouble()
                    balance -= doubleToString(nowPrice!!.toDouble()).toDouble()

                    val bundle = Bundle()
                    bundle.putString("user", "队长")
                    bundle.putString("name", name)
                    bundle.putString("price", doubleToString(nowPrice!!.toDouble()).toDouble().toString())
                    bundle.putString("total", doubleToString(nowPrice!!.toDouble()).toDouble().toString())
                    bundle.putString("balance", balance.toString())
                    startActivity(ValuationSuccessActivity::class.java, bundle)
                    finish()
                }
            }
        }
    }

    /**
     * Second step of the balance path, reached only after the password reply succeeds. The amount
     * goes out twice, in cents, after rounding the price to two decimals: "12.5" → "12.50" →
     * "1250".
     */
    internal fun payFee() {
        showProgressDialog("支付中。。。", true)
        val userId = SharedPreferencesHelper.getInt(this@PayActivity,
                "userId")
        val tourId = SharedPreferencesHelper.getString(this@PayActivity, "tourId")
        val nickname = SharedPreferencesHelper.getString(this@PayActivity, "nickname")
        val fee = PayFee(userId, tourId, null, targetId
                , Math.round(doubleToString(nowPrice!!.toDouble()).toDouble() * 100).toString()
                , nickname, Math.round(doubleToString(nowPrice!!.toDouble()).toDouble() * 100).toString(),
                TPMsg.TYPE_PAY_CAPTAIN)

        MainActivity2.getInstance()!!.socketManager.payFee(fee)
    }

    /**
     * The two payment rows act as a radio pair: each sets type and swaps the checked and unchecked
     * icons.
     */
    override fun setOnClickListener() {

        rl_help.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 4)
            startActivity(HelpContentActivity::class.java, bundle)
        }

        rl_balance.setOnClickListener {
            type = 0
            iv_balance.setImageResource(R.mipmap.feedback_checked)
            iv_weixin.setImageResource(R.mipmap.feedback_unchecked)
        }

        rl_weixin.setOnClickListener {
            type = 1
            iv_weixin.setImageResource(R.mipmap.feedback_checked)
            iv_balance.setImageResource(R.mipmap.feedback_unchecked)
        }

        // The WeChat path sends the cents amount straight away. The balance path first checks
        // funds, then collects a password through PayPassDialog.
        btn_pay.setOnClickListener {
            m = Math.round(nowPrice!!.toDouble() * 100).toDouble()
            val userId = SharedPreferencesHelper.getInt(this@PayActivity,
                    "userId")
            val tourId = SharedPreferencesHelper.getString(this@PayActivity, "tourId")

            if (type == 1) {
                val pay = ToPay(userId, 2, m
                        .toInt().toString(), tourId)
                MainActivity2.getInstance()!!.socketManager.pay(pay)
            } else {
                // If the balance reply has not arrived yet, mBalance is still 0, so every positive
                // price is refused here.
                if (mBalance < m) {
                    showToast("抱歉，余额不足，请用其它方式支付！")
                } else {
                    val builder = PayPassDialog.Builder(this@PayActivity)
                    builder.setType(1)
                    builder.setPrice(doubleToString(nowPrice!!.toDouble()).toDouble())
                    // The entered password goes to identityPwd, and the flow continues when the
                    // reply arrives on payPwdOb.
                    builder.setClickListener(object : PayPassDialog.ClickListener {
                        override fun onClick(pass: String) {
                            identityPwd(pass)
                        }
                    })
                    builder.create().show()
                }
            }
        }
    }

    /**
     * Fills the lateinit view fields; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        tv_money = findViewById(R.id.tv_money) as TextView
        tv_balance = findViewById(R.id.tv_balance) as TextView
        iv_balance = findViewById(R.id.iv_balance) as ImageView
        iv_weixin = findViewById(R.id.iv_weixin) as ImageView
        rl_help = findViewById(R.id.rl_help) as RelativeLayout
        rl_balance = findViewById(R.id.rl_balance) as RelativeLayout
        rl_weixin = findViewById(R.id.rl_weixin) as RelativeLayout
        btn_pay = findViewById(R.id.btn_pay) as Button
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_to_pay
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each observable is unregistered under the same key it was registered with in initWidget;
        // the two lists must stay in step.
        RxBus.getInstance().unRegister(1023, searchBalanceOb)
        RxBus.getInstance().unRegister(1218, rechargeOb)
        RxBus.getInstance().unRegister(1089, resultOb)
        RxBus.getInstance().unRegister(1021, payPwdOb)
        RxBus.getInstance().unRegister(1212, tourPayOb)
    }

    fun doubleToString(num: Double): String {
        val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)) // 保留两位小数
        val formatPrice = df.format(num) // 返回的是String类型的

        return formatPrice
    }

    /**
     * Reads the seven fields by the key names written in the rechargeOb handler; any absent key
     * throws JSONException.
     */
    @Throws(JSONException::class)
    private fun requestWechatpay(json: JSONObject) {
        WeChat(this).pay(json.getString("appId"), json.getString("partnerId"), json.getString("prepayId"),
                json.getString("packageValue"), json.getString("nonceStr"), json.getString("timeStamp"), json.getString("sign"))
    }

    /**
     * Passes the entered password through MD5.encod and sends the result together with userId; the
     * reply arrives on payPwdOb.
     */
    private fun identityPwd(pass: String) {
        val userId = SharedPreferencesHelper.getInt(this@PayActivity,
                "userId")
        val md5 = MD5.encod(pass)
        val pwd = IdentityPayPwd(userId, md5)
        MainActivity2.getInstance()!!.socketManager.identityPayPwd(pwd)
    }

    /**
     * peekDecorView returns null before the window's decor view exists, in which case there is no
     * keyboard to hide.
     */
    fun keyHind() {
        val v = window.peekDecorView()
        if (null != v) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
}
