/*
 * Runs a wallet top-up screen where the user enters an amount, picks a payment method and sends a
 * recharge request through MainActivity2's socket manager. The amount field is limited to two
 * decimals, and the amount is converted to an integer before it goes into a Recharge. Two RxBus
 * channels, 1024 and 1088, are registered in initWidget and unregistered in onDestroy with the
 * same keys. A reply on 1024 with code 0 starts a WeChat payment. A reply on 1088 shows its
 * content and closes the screen on code 0.
 */
package com.lorsalin.takingtaxi.activity

import android.app.ProgressDialog
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.WeChat
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.ContentWxpay
import com.lorsalin.takingtaxi.vo.Recharge
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.json.JSONObject

class WalletTopUpActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView
    private lateinit var mViewInput: EditText
    private lateinit var mLayoutWechat: RelativeLayout
    private lateinit var mLayoutAlipay: RelativeLayout
    private lateinit var mCheckboxWechat: CheckBox
    private lateinit var mCheckboxAlipay: CheckBox
    private lateinit var mBtnConfirm: Button
    private lateinit var tv_rmb: TextView
    private lateinit var loadingDialog: ProgressDialog
    /**
     * Payment method: 1 is set by the WeChat row or checkbox, 2 by the other pair; the confirm
     * button sends a request only when it is 1.
     */
    private var type = 1
    /**
     * Amount after conversion to the integer unit (see the existing comment), kept as a Double;
     * the handler reuses it.
     */
    private var rechargeAmount = 0.0
    /**
     * Text the handler shows for messages 1 to 3.
     */
    private var result = ""
    private lateinit var rechargeOb: Observable<Any>
    private lateinit var resultOb: Observable<Any>
    override fun initWidget() {
        super.initWidget()
        // Both channels must be registered before results() subscribes, since the lateinit fields
        // are read there.
        rechargeOb = RxBus.getInstance().register(1024)
        resultOb = RxBus.getInstance().register(1088)
        mTitleView.setTitle(getString(R.string.text_top_up))
        setPoint(mViewInput)
        loading()
        results()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1024, rechargeOb)
        RxBus.getInstance().unRegister(1088, resultOb)
    }

    private fun results() {
        rechargeOb.subscribe(Consumer { o ->
            val wxpay = o as ContentWxpay
            runOnUiThread {
                val code = wxpay.code
                // A null code or any code other than 0 is ignored silently.
                if (code != null && code.toInt() == 0) {
                    Logger.e("xxxxxxx = ${wxpay.content["partnerid"]}")
                    // Renames the lowercase content keys to the camelCase names that
                    // requestWechatpay reads back. A missing content key puts null, which removes
                    // that key from the JSONObject, so the later getString throws.
                    val obj = JSONObject()
                    obj.put("nonceStr", wxpay.content["noncestr"])
                    obj.put("prepayId", wxpay.content["prepayid"])
                    obj.put("sign", wxpay.content["sign"])
                    obj.put("timeStamp",
                            wxpay.content["timestamp"])
                    obj.put("appId", wxpay.content["appid"])
                    obj.put("partnerId", wxpay.content["partnerid"])
                    obj.put("packageValue", wxpay.content["package"])
                    requestWechatpay(obj);
                }
            }
        })
        // Every reply is shown to the user; only code 0 also finishes the activity.
        resultOb.subscribe(Consumer { o ->
            val vo = o as ContentVo
            runOnUiThread {
                T.showMine(vo.content.toString())
                if (vo.code ==
                        0) {
                    finish()
                }
            }
        })
    }

    /**
     * Builds an indeterminate dialog that the user can cancel; this method does not show it.
     */
    fun loading() {
        loadingDialog = ProgressDialog(this)
        loadingDialog.setMessage("处理中，请稍候...")
        loadingDialog.isIndeterminate = true
        loadingDialog.setCancelable(true)
    }

    override fun setOnClickListener() {
        mLayoutWechat.setOnClickListener(this)
        mLayoutAlipay.setOnClickListener(this)
        mCheckboxWechat.setOnClickListener(this)
        mCheckboxAlipay.setOnClickListener(this)
        mBtnConfirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The row and its checkbox go through the same branch, so the two checkboxes stay
            // mutually exclusive.
            R.id.top_up_wechat, R.id.top_up_radio_wechat -> {
                mCheckboxWechat.setChecked(true)
                mCheckboxAlipay.setChecked(false)
                type = 1
            }
            R.id.top_up_alipay, R.id.top_up_radio_alipay -> {
                mCheckboxAlipay.setChecked(true)
                mCheckboxWechat.setChecked(false)
                type = 2
            }
            R.id.top_up_confirm -> {
                val amount = mViewInput.text.trim().toString()
                if (TextUtils.isEmpty(amount)) {
                    T.showMine("充值金额不能为空")
                    return
                }
                // Input such as "." parses to null, which counts as 0 and is rejected.
                if ((amount.toDoubleOrNull() ?: 0.0) <= 0) {
                    T.showMine("充值金额必须大于0")
                    return
                }
                // 金额换算为分
                rechargeAmount = Math.round(amount.toDouble() * 100).toDouble()
                val id = SharedPreferencesHelper.getInt(this, "userId")
                if (type == 1) {
                    var recharge = Recharge(id, "WX_APP", rechargeAmount.toInt())
                    // The request is only sent over the socket; nothing here waits for a reply.
                    MainActivity2.getInstance()!!.socketManager.recharge(recharge)

                } else {
                    T.showMine("目前只支持微信充值~！")
                }
            }
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mViewInput = findViewById<View>(R.id.top_up_input) as EditText
        mLayoutWechat = findViewById<View>(R.id.top_up_wechat) as RelativeLayout
        mLayoutAlipay = findViewById<View>(R.id.top_up_alipay) as RelativeLayout
        mCheckboxWechat = findViewById<View>(R.id.top_up_radio_wechat) as CheckBox
        mCheckboxAlipay = findViewById<View>(R.id.top_up_radio_alipay) as CheckBox
        mBtnConfirm = findViewById<View>(R.id.top_up_confirm) as Button
        tv_rmb = findViewById<View>(R.id.tv_rmb) as TextView
        val tv_rmbs = findViewById<View>(R.id.tv_rmbs) as TextView
        val d: Char = '\u00A5'
        tv_rmb.setText("充值金额 (${d})")
        tv_rmbs.setText(d.toString())
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_top_up
    }

    /**
     * Message 1 sends a recharge again with the stored type and amount, then shows result;
     * messages 2 and 3 only show result.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val id1 = SharedPreferencesHelper.getInt(this@WalletTopUpActivity, "userId")
                    if (type == 1) {
                        var recharge = Recharge(id1, "WX_APP", rechargeAmount.toInt())
                        MainActivity2.getInstance()!!.socketManager.recharge(recharge)

                    } else {
                        var recharge = Recharge(id1, "ALI_APP", rechargeAmount.toInt())
                        MainActivity2.getInstance()!!.socketManager.recharge(recharge)
                    }
                    T.showMine(result)
                }
                2 -> {
                    T.showMine(result)
                }
                3 -> T.showMine(result)
                else -> {
                }
            }
            super.handleMessage(msg)
        }
    }

    private val DECIMAL_DIGITS = 2
    /**
     * One shared array is reused on every text change; its single slot is replaced each time.
     */
    private val INPUT_FILTER_ARRAY = arrayOfNulls<InputFilter>(1)

    fun setPoint(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // An empty field leaves the last filter in place.
                if (s.length > 0) {
                    val charS = s.toString()
                    if (charS.contains(".")) {//存在小数点
                        // For "12.3" the dot is at index 2, so the maximum length becomes 2 + 2 +
                        // 1 = 5, allowing "12.34" but not a third decimal.
                        val pos = charS.indexOf(".") + DECIMAL_DIGITS + 1
                        INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(pos)
                    } else {//不存在小数点
                        // Without a dot, up to 10 characters are allowed.
                        INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(10)
                    }
                    // Assigning filters replaces any filters the EditText had before, such as ones
                    // set in the layout.
                    editText.filters = INPUT_FILTER_ARRAY
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    /**
     * Passes the fields positionally in the order appId, partnerId, prepayId, packageValue,
     * nonceStr, timeStamp, sign; getString throws if any key is absent.
     */
    fun requestWechatpay(json: JSONObject) {
        WeChat(this).pay(json.getString("appId"), json.getString("partnerId"), json.getString("prepayId"),
                json.getString("packageValue"), json.getString("nonceStr"), json.getString("timeStamp"), json.getString("sign"))
    }
}
