/*
 * Runs a checkout screen that charges the price passed in its intent by account balance, WeChat
 * Pay or Alipay, sending requests over the socket manager and getting replies on RxBus keys.
 * initWidget reads the intent, wires every reply handler through result(), then asks for the
 * balance. The pay button builds a request from billType and the chosen row. Replies are routed by
 * code and payWay: 2 opens WeChat with a PayReq, 3 gives the order string to Alipay's PayTask, and
 * 1 counts as paid. Balance payment first verifies a password and only sends the charge through
 * payFee after a code 0 reply; success branches end in paySuccess.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AlipayResultInfo
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.PayPassDialog
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentBalance
import com.lorsalin.takingtaxi.vo.ContentPay
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.lorsalin.takingtaxi.vo.Level
import com.lorsalin.takingtaxi.vo.PayDeleteFlag
import com.lorsalin.takingtaxi.vo.PayRingFee
import com.lorsalin.takingtaxi.vo.ToPay
import com.showame.setting.utils.SharedPreferencesHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The lateinit views are only assigned in findViewsById, so they must be bound before initWidget
 * or a click listener reads them.
 */
class NewPayActivity : BaseActivity() {
    private lateinit var mTitleView: TitleView
    private var wxApi: IWXAPI? = null
    lateinit var tv_balance: TextView
    private lateinit var tv_desc: TextView
    private lateinit var tv_money: TextView
    var nowPrice: String? = null
    var flagId = 0
    /**
     * Selects the request type in both payFee and the pay button: 5, 7, 8, 9 and 10 are handled,
     * and any other value sends nothing.
     */
    var billType = 0
    private var desc: String? = null
    var tourType = 0
    var tourId: String? = null
    private var targetId = 0
    private lateinit var cb_balance: CheckBox
    private lateinit var cb_weixin: CheckBox
    private lateinit var cb_zfb: CheckBox
    /**
     * 0 is set by the rl_balance row, 1 by rl_weixin and 2 by rl_zfb. The default of 1 has no
     * effect until a row is tapped, because the pay button starts disabled.
     */
    var type = 1
    /**
     * Balance as the server reports it, in hundredths of the shown unit. It stays 0.0 until a code
     * 0 balance reply with a non-empty value arrives.
     */
    private var mBalance = 0.0
    private lateinit var rl_balance: RelativeLayout
    private lateinit var searchBalanceOb: Observable<Any>
    private lateinit var rl_weixin: RelativeLayout
    private lateinit var btn_pay: Button
    private lateinit var rl_zfb: RelativeLayout
    private lateinit var payPwdOb: Observable<Any>
    private lateinit var rechargeOb: Observable<Any>
    lateinit var resultOb: io.reactivex.Observable<Any>
    private lateinit var levelPwdOb: Observable<Any>
    private lateinit var wxPayFlagOb: Observable<Any>
    var samewayId = 0
    /**
     * Price times 100, rounded, in the same unit as mBalance; payFee reads the value stored by the
     * last pay-button tap.
     */
    var m = 0.0
    private lateinit var yuePayRingOb: Observable<Any>
    private var name: String? = ""
    var ringName: String? = ""

    override fun initWidget() {
        mTitleView.setTitle("支付")
        // Each key paired with an observable here must be unregistered with the same pair in
        // onDestroy.
        searchBalanceOb = RxBus.getInstance().register(1023)
        rechargeOb = RxBus.getInstance().register(1218)
        resultOb = RxBus.getInstance().register(1089)
        yuePayRingOb = RxBus.getInstance().register(1110)
        wxPayFlagOb = RxBus.getInstance().register(1090)
        payPwdOb = RxBus.getInstance().register(1021)
        levelPwdOb = RxBus.getInstance().register(1094)
        nowPrice = intent.getStringExtra("nowPrice")
        desc = intent.getStringExtra("desc")
        tourType = intent.getIntExtra("tourType", 0)
        tourId = intent.getStringExtra("tourId")
        tv_desc.text = desc
        billType = intent.getIntExtra("billType", 0)
        targetId = intent.getIntExtra("targetId", 0)
        flagId = intent.getIntExtra("flag_id", 0)
        name = intent.getStringExtra("name")
        ringName = intent.getStringExtra("ringName")
        samewayId = intent.getIntExtra("samewayId", 0)
        tv_money.text = nowPrice
        // All rows start unchecked and the button disabled, so a pay request can only follow an
        // explicit choice of method.
        cb_balance.isChecked = false
        cb_weixin.isChecked = false
        cb_zfb.isChecked = false
        btn_pay.isEnabled = false
        result()
        // Asked once result() listens, so the reply is not missed
        MainActivity2.getInstance()!!.socketManager.searchBalance()
    }

    private fun result() {
        // Created before any reply can reach wakeUpWeChat, which relies on wxApi being non-null.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        register()
        // Stores the balance string in preferences as well as showing it. A null balance is stored
        // as an empty string.
        searchBalanceOb.subscribe { `object` ->
            val contentBalance = `object` as ContentBalance
            runOnUiThread {
                when (contentBalance.code) {
                    0 -> {
                        SharedPreferencesHelper.putString(this@NewPayActivity, "balance", contentBalance.content.balance ?: "")
                        // With no balance value, the label shows zero and mBalance keeps its old
                        // value, 0.0 on first load.
                        if (TextUtils.isEmpty(contentBalance.content.balance)) {
                            tv_balance.text = "余额支付（¥0.00可用）"
                        } else {
                            mBalance = contentBalance.content.balance!!.toDouble()
                            // The server value is divided by 100 for display only. For example,
                            // "1500" shows ¥15.0 because Double.toString is used, not
                            // doubleToString, while mBalance stays 1500.0 for the comparison
                            // against m.
                            tv_balance.text = "余额支付（¥" + (mBalance / 100).toString() + "可用）"
                        }
                    }
                }
            }
        }
        // Uses the same reply routing as the other ContentPay keys, but with no payWay 1 branch.
        rechargeOb.subscribe { `object` ->
            val contentWxpay = `object` as ContentPay
            runOnUiThread {
                when {
                    contentWxpay.code==0 && contentWxpay.content.payWay == 2 -> {
                        Logger.e("xxxxxxx = " + contentWxpay.content.wx["partnerid"] as String)
                        val jsonObject = JSONObject()
                        jsonObject.put("nonceStr", contentWxpay.content.wx["noncestr"])
                        jsonObject.put("prepayId", contentWxpay.content.wx["prepayid"])
                        jsonObject.put("sign", contentWxpay.content.wx["sign"])
                        jsonObject.put("timeStamp", contentWxpay.content.wx["timestamp"])
                        wakeUpWeChat(contentWxpay)
                    }
                    contentWxpay.code==0 && contentWxpay.content.payWay == 3 -> {
                        wakeUpAliPay(contentWxpay.content.ali)
                    }
                    contentWxpay.code != 0 -> payFail()
                    else -> if (type == 0) {
                        paySuccess()
                    }
                }
            }
        }
        // Subscribes once to the WeChat pay notification
        resultOb.subscribe { obj ->
            val contentVo = obj as ContentVo
            runOnUiThread {
                // The reply content is toasted whatever the code; only code 0 also completes the
                // payment.
                showToast(contentVo.content.toString())
                if (contentVo.code == 0) {
                    paySuccess()
                }
            }
        }
        // A code 0 reply with payWay 1 is settled on the server, so it posts PaySuccessEvent and
        // finishes. A code other than 0 or -1 is ignored.
        wxPayFlagOb.subscribe { `object` ->
            val contentWxpay = `object` as ContentPay
            runOnUiThread {
                when {
                    contentWxpay.code==0 && contentWxpay.content.payWay == 2 -> {
                        Logger.e("xxxxxxx = " + contentWxpay.content.wx["partnerid"] as String)
                        val jsonObject = JSONObject()
                        jsonObject.put("nonceStr", contentWxpay.content.wx["noncestr"])
                        jsonObject.put("prepayId", contentWxpay.content.wx["prepayid"])
                        jsonObject.put("sign", contentWxpay.content.wx["sign"])
                        jsonObject.put("timeStamp", contentWxpay.content.wx["timestamp"])
                        wakeUpWeChat(contentWxpay)
                    }
                    contentWxpay.code==0 && contentWxpay.content.payWay == 3 -> {
                        wakeUpAliPay(contentWxpay.content.ali)
                    }
                    contentWxpay.code==0 && contentWxpay.content.payWay == 1 -> {
                        RxBus1.get().post(PaySuccessEvent(1))
                        paySuccess()
                    }
                    contentWxpay.code==-1 -> {
                        payFail()
                    }
                }
            }
        }
        // Handles payLevelFee replies with the same routing as wxPayFlagOb.
        levelPwdOb.subscribe { `object` ->
            val contentWxpay = `object` as ContentPay
            runOnUiThread {
                when {
                    contentWxpay.code==0 && contentWxpay.content.payWay == 2 -> {
                        Logger.e("xxxxxxx = " + contentWxpay.content.wx["partnerid"] as String)
                        val jsonObject = JSONObject()
                        jsonObject.put("nonceStr", contentWxpay.content.wx["noncestr"])
                        jsonObject.put("prepayId", contentWxpay.content.wx["prepayid"])
                        jsonObject.put("sign", contentWxpay.content.wx["sign"])
                        jsonObject.put("timeStamp", contentWxpay.content.wx["timestamp"])
                        wakeUpWeChat(contentWxpay)
                    }
                    contentWxpay.code==0 && contentWxpay.content.payWay == 3 -> {
                        wakeUpAliPay(contentWxpay.content.ali)
                    }
                    contentWxpay.code==0 && contentWxpay.content.payWay == 1 -> {
                        RxBus1.get().post(PaySuccessEvent(1))
                        paySuccess()
                    }
                    contentWxpay.code==-1 -> {
                        payFail()
                    }
                }
            }
        }
        // Reply to identityPwd. Only code 0 goes on to the actual balance charge in payFee;
        // otherwise the server's message is shown. The keyboard is hidden in both cases.
        payPwdOb.subscribe { obj ->
            val vo = obj as ContentVo
            runOnUiThread {
                when (vo.code) {
                    0 -> payFee()
                    else -> showToast(vo.content.toString())
                }
                keyHind()
            }
        }

        yuePayRingOb.subscribe { `object` ->
            val contentWxpay = `object` as ContentPay
            runOnUiThread {
                when {
                    contentWxpay.code==0 && contentWxpay.content.payWay == 2 -> {
                        Logger.e("xxxxxxx = " + contentWxpay.content.wx["partnerid"] as String)
                        val jsonObject = JSONObject()
                        jsonObject.put("nonceStr", contentWxpay.content.wx["noncestr"])
                        jsonObject.put("prepayId", contentWxpay.content.wx["prepayid"])
                        jsonObject.put("sign", contentWxpay.content.wx["sign"])
                        jsonObject.put("timeStamp", contentWxpay.content.wx["timestamp"])
                        wakeUpWeChat(contentWxpay)
                    }
                    contentWxpay.code==0 && contentWxpay.content.payWay == 3 -> {
                        wakeUpAliPay(contentWxpay.content.ali)
                    }
                    contentWxpay.code==0 && contentWxpay.content.payWay == 1 -> {
                        RxBus1.get().post(PaySuccessEvent(1))
                        paySuccess()
                    }
                    // Unlike the other handlers, a failure here toasts the message directly
                    // instead of calling payFail; the visible effect is the same.
                    contentWxpay.code==-1 -> {
                        showToast("支付失败")
                    }
                }
            }
        }
    }

    /**
     * It can be reached twice for one payment, once from the RxBus1 PaySuccessEvent subscriber in
     * register() and once directly. Whichever call comes second returns early, because finish()
     * has already made isFinishing true. This keeps setResult, finish and the toast to a single
     * run.
     */
    fun paySuccess() {
        if (isFinishing) return
        setResult(16)
        finish()
        showToast("支付成功")
    }

    fun payFail() {
        showToast("支付失败")
    }

    /**
     * Balance version of the pay-button requests: the same billType dispatch, but with pay way 1
     * instead of 2 or 3. The amount is m, so it must run after a pay-button tap has set m.
     */
    fun payFee() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        if (billType == 7) {
            // For billType 7 the user id comes from AuthManager, while the other branches use the
            // id stored in preferences.
            MainActivity2.getInstance()!!.socketManager.wxPayDeleteFlag(PayDeleteFlag(AuthManager.instance.userInfo.userId, flagId, 1, m.toInt().toString() + ""))
        } else if (billType == 5) {
            MainActivity2.getInstance()!!.socketManager.pay(ToPay(userId, 1, m.toInt().toString() + "", tourId!!, tourType))
        } else if (billType == 8) {
            MainActivity2.getInstance()!!.socketManager.payRingFee(PayRingFee(userId, 2, m.toInt().toString() + "", 1, (ringName?:"")))
        } else if (billType == 9) {
            MainActivity2.getInstance()!!.socketManager.payRingFee(PayRingFee(userId, 3, m.toInt().toString() + "", 1, (ringName?:"")))
        } else if (billType == 10) {
            MainActivity2.getInstance()!!.socketManager.payLevelFee(Level(userId, samewayId, 1, m.toInt().toString() + ""))
        }
    }

    /**
     * The subscription is added to mCompositeDisposable, so the base class's handling of that
     * container decides when it stops.
     */
    fun register() {
        val disposable1 = RxBus1.get().toFlowable(PaySuccessEvent::class.java).subscribe { o ->
            if (o.type == 1) {
                paySuccess()
            }
        }
        mCompositeDisposable!!.add(disposable1)
    }

    @Throws(JSONException::class)
    fun wakeUpWeChat(result: ContentPay) {
        // Every key read from the wx map must be present and hold a String. A missing key or a
        // value of another type makes its cast throw before any request is sent.
        val req = PayReq()
        req.appId = result.content.wx["appid"] as String
        req.nonceStr = result.content.wx["noncestr"] as String
        req.packageValue = result.content.wx["package"] as String
        req.partnerId = result.content.wx["partnerid"] as String
        req.prepayId = result.content.wx["prepayid"] as String
        req.timeStamp = result.content.wx["timestamp"] as String
        req.sign = result.content.wx["sign"] as String
        // Registers with the appid taken from the server reply, not the one passed to createWXAPI,
        // just before sending.
        wxApi!!.registerApp(result.content.wx["appid"] as String)
        wxApi!!.sendReq(req)
        //发起请求，调起微信前去支付
    }

    fun wakeUpAliPay(orderInfo: String) {
        // PayTask.pay blocks until Alipay returns, so it runs on a new thread and the result is
        // handled back on the main thread.
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            val alipay = PayTask(this)
            emitter.onNext(alipay.pay(orderInfo, true))
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    val resultInfo = AlipayResultInfo(result)
                    val resultStatus = resultInfo.resultStatus
                    // Only the 9000 branch completes the payment. 8000 and 6001 show a message and
                    // leave the screen open, and any other status calls payFail.
                    when {
                        TextUtils.equals(resultStatus, "9000") -> {
                            RxBus1.get().post(PaySuccessEvent(1))
                            paySuccess()
                        }
                        TextUtils.equals(resultStatus, "8000") -> T.showMine("支付中")
                        TextUtils.equals(resultStatus, "6001") -> showToast("支付取消")
                        else -> payFail()
                    }
                }
    }

    override fun setOnClickListener() {
        // The three row listeners keep exactly one box checked and record the choice in type,
        // which the pay button reads.
        rl_balance!!.setOnClickListener {
            type = 0
            cb_balance!!.isChecked = true
            cb_weixin!!.isChecked = false
            cb_zfb!!.isChecked = false
            btn_pay!!.isEnabled = true
        }
        rl_weixin!!.setOnClickListener {
            type = 1
            cb_weixin!!.isChecked = true
            cb_balance!!.isChecked = false
            cb_zfb!!.isChecked = false
            btn_pay!!.isEnabled = true
        }
        rl_zfb!!.setOnClickListener {
            type = 2
            cb_zfb!!.isChecked = true
            cb_balance!!.isChecked = false
            cb_weixin!!.isChecked = false
            btn_pay!!.isEnabled = true
        }
        btn_pay!!.setOnClickListener {
            // Converts the price to an integer count of hundredths. For example, "0.29" gives
            // 28.999999999999996, and Math.round turns it into 29, so the request carries "29" and
            // not "28".
            m = Math.round(nowPrice!!.toDouble() * 100).toDouble()
            val userId = SharedPreferencesHelper.getInt(this, "userId")
            // The pay-way argument is 2 for type 1 and 3 for type 2; the server echoes it back as
            // payWay, which picks WeChat or Alipay in the reply handlers.
            if (type == 1) {
                if (billType == 7) {
                    MainActivity2.getInstance()!!.socketManager.wxPayDeleteFlag(PayDeleteFlag(userId, flagId, 2, m.toInt().toString() + ""))
                } else if (billType == 5) {
                    MainActivity2.getInstance()!!.socketManager.pay(ToPay(userId, 2, m.toInt().toString() + "", tourId!!, tourType))
                } else if (billType == 8) {
                    MainActivity2.getInstance()!!.socketManager.payRingFee(PayRingFee(userId, 2, m.toInt().toString() + "", 2, (ringName?:"")))
                } else if (billType == 9) {
                    MainActivity2.getInstance()!!.socketManager.payRingFee(PayRingFee(userId, 3, m.toInt().toString() + "", 2, (ringName?:"")))
                } else if (billType == 10) {
                    MainActivity2.getInstance()!!.socketManager.payLevelFee(Level(userId, samewayId, 2, m.toInt().toString() + ""))
                }
            } else if (type == 2) {
                if (billType == 7) {
                    MainActivity2.getInstance()!!.socketManager.wxPayDeleteFlag(PayDeleteFlag(userId, flagId, 3, m.toInt().toString() + ""))
                } else if (billType == 5) {
                    MainActivity2.getInstance()!!.socketManager.pay(ToPay(userId, 3, m.toInt().toString() + "", tourId!!, tourType))
                } else if (billType == 8) {
                    MainActivity2.getInstance()!!.socketManager.payRingFee(PayRingFee(userId, 2, m.toInt().toString() + "", 3, (ringName?:"")))
                } else if (billType == 9) {
                    MainActivity2.getInstance()!!.socketManager.payRingFee(PayRingFee(userId, 3, m.toInt().toString() + "", 3, (ringName?:"")))
                } else if (billType == 10) {
                    MainActivity2.getInstance()!!.socketManager.payLevelFee(Level(userId, samewayId, 3, m.toInt().toString() + ""))
                }
            } else {
                // Both sides are in hundredths. For example, a balance of 1500 and a price of
                // "12.34" (m = 1234) passes, while a price of "15.01" (m = 1501) is refused.
                if (mBalance < m) {
                    showToast("抱歉，余额不足，请用其它方式支付！")
                } else {
                    val builder = PayPassDialog.Builder(this)
                    builder.setType(1)
                    // The round trip through doubleToString trims the dialog price to two
                    // decimals; for example, "3.1" becomes 3.10 and is passed as 3.1.
                    builder.setPrice(doubleToString(nowPrice!!.toDouble()).toDouble())
                    builder.setClickListener(object : PayPassDialog.ClickListener {
                        override fun onClick(pass: String) {
                            // The entered password goes to identityPwd; the charge itself waits
                            // for the code 0 reply on payPwdOb.
                            identityPwd(pass)
                        }
                    })
                    builder.create().show()
                }
            }
        }
    }

    override fun getRootLayoutId(): Int
        = R.layout.activity_new_pay

    /**
     * Runs before initWidget and setOnClickListener touch the lateinit views.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        tv_money = findViewById(R.id.tv_money) as TextView
        tv_desc = findViewById(R.id.tv_desc) as TextView
        tv_balance = findViewById(R.id.tv_balance) as TextView
        cb_balance = findViewById(R.id.cb_balance) as CheckBox
        cb_weixin = findViewById(R.id.cb_weixin) as CheckBox
        cb_zfb = findViewById(R.id.cb_zfb) as CheckBox
        rl_balance = findViewById(R.id.rl_balance) as RelativeLayout
        rl_weixin = findViewById(R.id.rl_weixin) as RelativeLayout
        rl_zfb = findViewById(R.id.rl_zfb) as RelativeLayout
        btn_pay = findViewById(R.id.btn_pay) as Button
    }

    /**
     * Removes every subscription made in initWidget, using the same key and observable pairs, so
     * no reply reaches this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1023, searchBalanceOb)
        RxBus.getInstance().unRegister(1218, rechargeOb)
        RxBus.getInstance().unRegister(1089, resultOb)
        RxBus.getInstance().unRegister(1021, payPwdOb)
        RxBus.getInstance().unRegister(1094, levelPwdOb)
        RxBus.getInstance().unRegister(1110, yuePayRingOb)
        RxBus.getInstance().unRegister(1090, wxPayFlagOb)
        closeProgressDialog()
    }

    fun doubleToString(num: Double): String {
        val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))//构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(num)//format 返回的是字符串
    }

    /**
     * Only the MD5 digest from MD5.encod is sent, never the plain password; the reply arrives on
     * payPwdOb.
     */
    fun identityPwd(pass: String) {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val s = MD5.encod(pass)
        MainActivity2.getInstance()!!.socketManager.identityPayPwd(IdentityPayPwd(userId, s))
    }

    fun keyHind() {
        // 隐藏软键盘
        val view = window.peekDecorView()
        // peekDecorView returns null when the window has no decor view yet, and in that case
        // nothing is hidden.
        if (view != null) {
            val inputmanger = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
