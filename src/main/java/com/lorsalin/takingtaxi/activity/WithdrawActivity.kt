/*
 * Lets a user withdraw an entered amount to a bank card, driven by replies that arrive on RxBus
 * after requests sent through MainActivity2's socketManager. onResume asks for the card list and
 * the balance. Their replies fill the card label and cardNo, and cache the balance in
 * SharedPreferences in hundredths of a yuan, divided by 100 for display. The Next button checks
 * the amount and opens a password dialog; a six-character password is sent as an MD5 hash, and a
 * code-0 check reply triggers withdraw(). A code-0 withdraw reply lowers the cached balance, opens
 * PwdChangetxActivity and finishes, and onDestroy unregisters the four bus codes registered in
 * initWidget.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.PassWordView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.BankCardlist
import com.lorsalin.takingtaxi.vo.ContentBalance
import com.lorsalin.takingtaxi.vo.ContentBankCardlist
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.lorsalin.takingtaxi.vo.Withdraw
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * The activity is its own click listener for the card rows and the Next button.
 */
class WithdrawActivity : BaseActivity(), View.OnClickListener {


    /**
     * Id of the card marked isCardUse == 1 in the latest code-0 card-list reply.
     */
    internal var cardId: Int = 0;
    private var REQUEST_GET_TIME: Int = 0


    /**
     * True while the amount field is non-empty, and mirrors whether Next is enabled.
     */
    private var moneyEnable: Boolean = false
    /**
     * Kept so that a successful withdraw reply can dismiss the password dialog before leaving.
     */
    private var payDialog: Dialog? = null
    private lateinit var mRlCheckBank: RelativeLayout
    /**
     * 余额
     */
    private lateinit var mViewBalance: TextView
    private lateinit var mBtnNext: Button
    private lateinit var mEtMoney: EditText
    private lateinit var mTitleView: TitleView
    private lateinit var mTvName: TextView
    /**
     * 修改选择银行卡
     */
    private lateinit var xuanze: TextView
    private lateinit var name_text: TextView
    private lateinit var type_text: TextView
    private lateinit var number_text: TextView
    private lateinit var item_surface: LinearLayout

    /**
     * The last card list received with code 0; null until that first reply.
     */
    internal var mList: List<BankCardlist>? = null

    private lateinit var searchBalanceOb: Observable<Any>
    private lateinit var withDrawOb: Observable<Any>
    private lateinit var selectCardOb: Observable<Any>
    private lateinit var verifyPayPwdOb: Observable<Any>

    /**
     * Card number sent with the withdraw request, set by the card-list reply or by event 36,
     * whichever came last.
     */
    internal var cardNo = ""
    private val DECIMAL_DIGITS = 2

    /**
     * A one-slot array reused for every length filter the watcher puts on mEtMoney.
     */
    private val INPUT_FILTER_ARRAY = arrayOfNulls<InputFilter>(1)

    override fun getRootLayoutId(): Int
        = R.layout.activity_withdraw

    override fun initWidget() {
        super.initWidget()

        // Each code pairs with the reply type cast in result(): 1025 withdraw, 1027 card list,
        // 1021 password check, 1023 balance.
        withDrawOb = RxBus.getInstance().register(1025)
        selectCardOb = RxBus.getInstance().register(1027)
        verifyPayPwdOb = RxBus.getInstance().register(1021)
        searchBalanceOb = RxBus.getInstance().register(1023)

        mTitleView.setTitle(getString(R.string.text_withdraw))
        mEtMoney.addTextChangedListener(MyTextWatche())




        // Subscribes to the four observables just registered, so it must follow the register calls
        // above.
        result()

        //弹出软键盘
        showSoftInputFromWindow(this, mEtMoney)


    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters with the same codes used in initWidget so the bus drops these observables.
        RxBus.getInstance().unRegister(1025, withDrawOb)
        RxBus.getInstance().unRegister(1027, selectCardOb)
        RxBus.getInstance().unRegister(1021, verifyPayPwdOb)
        RxBus.getInstance().unRegister(1023, searchBalanceOb)
        // Undoes the ALWAYS_VISIBLE keyboard mode set by showSoftInputFromWindow.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun setOnClickListener() {
        mRlCheckBank.setOnClickListener(this)
        mBtnNext.setOnClickListener(this)
        xuanze.setOnClickListener(this)
        item_surface.setOnClickListener(this)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mRlCheckBank = findViewById(R.id.top_up_wechat) as RelativeLayout
        mTvName = findViewById(R.id.tv_name) as TextView
        mEtMoney = findViewById(R.id.et_money) as EditText
        mBtnNext = findViewById(R.id.btn_next) as Button
        (findViewById(R.id.tv_rmbs) as TextView).text = '¥'.toString()

        xuanze = findViewById(R.id.xuanze) as TextView
        name_text = findViewById(R.id.name_text) as TextView
        type_text = findViewById(R.id.type_text) as TextView
        number_text = findViewById(R.id.number_text) as TextView
        item_surface = findViewById(R.id.item_surface) as LinearLayout

        mViewBalance = findViewById(R.id.mViewBalance) as TextView
    }

    override fun onClick(v: View?) {
        var bundle: Bundle
        when (v!!.id) {

        /**
         * 选择银行卡
         */
            R.id.top_up_wechat -> {
                bundle = Bundle()
                // Opens the card screen with type 2 in the bundle.
                bundle.putInt("type", 2)
                startActivity(BankCardActivity::class.java, bundle)
            }

        /**
         * 下一步
         */
            R.id.btn_next -> {
                val moneyText = mEtMoney.text.toString()
                val mSureMoneyTrim = moneyText.trim()
                if (TextUtils.isEmpty(mSureMoneyTrim)) {
                    return
                }
                val mMoney = mSureMoneyTrim.toDoubleOrNull() ?: return
                // Amounts below 10 are rejected before any password is asked, so 9.99 fails and 10
                // passes.
                if (mMoney < 10) {
                    T.showMine("抱歉，因为服务有成本，提现从10元起。")
                    return
                }
                //支付密码
                selectDialog()
            }

        /**
         * 修改选择银行卡
         */
            R.id.xuanze -> startActivity(BankXZCardActivity::class.java)
            // Both the placeholder text and the filled card row open the same card selector.
            R.id.item_surface -> startActivity(BankXZCardActivity::class.java)

            else -> {
            }
        }
    }

    //提现
    internal fun withdraw() {

        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val balance = mEtMoney.text.toString()
        val withdrawString = balance.trim()
        // Converts to hundredths; "12.34" gives about 1233.9999, and Math.round below turns it
        // into 1234, sent as the string "1234".
        val withdrawInt = java.lang.Double.valueOf(withdrawString) * 100

        val withdraw = Withdraw(userId, Math.round(withdrawInt).toInt().toString(), cardNo)
        // The reply comes back on bus code 1025 and is handled in result().
        MainActivity2.getInstance()!!.socketManager!!.withdraw(withdraw)
    }


    private fun result() {

        withDrawOb.subscribe(Consumer { vo0 ->
            val vo = vo0 as ContentVo
             runOnUiThread {
                 T.showMine(vo.content.toString())
                 if (vo.code == 0) {

                     val bundle = Bundle()
                     // The amount is read again from the field, not from the sent request.
                     val jine = java.lang.Double.valueOf(mEtMoney.text.toString().trim())
                     bundle.putDouble("jine", jine)
                     val balance = SharedPreferencesHelper.getString(this, "balance").toDoubleOrNull() ?: 0.0
                     // The cached balance is in hundredths: 5000 minus 12.5 * 100 leaves 3750.
                     SharedPreferencesHelper.putString(this, "balance", Math.round(balance - jine * 100).toString())
                     payDialog?.dismiss()
                     // The amount in yuan travels under the key jine, and finish() takes this
                     // screen off the back stack.
                     startActivity(PwdChangetxActivity::class.java, bundle)
                     finish()
                 }
             } })

        //查询银行卡列表
        selectCardOb.subscribe(Consumer { contentBankCard0 ->
            val contentBankCard = contentBankCard0 as ContentBankCardlist
             Logger.e("code = " + contentBankCard.code)
             runOnUiThread {
                 closeProgressDialog()
                 if (contentBankCard.code == 0) {
                     mList = contentBankCard.content
                     // Each card with isCardUse 1 overwrites the selection, so the last such card
                     // wins; if none match, cardNo keeps its earlier value.
                     for (i in mList!!.indices) {
                         if (mList!![i].isCardUse == 1) {
                             val selectCard = mList!![i]
                             val bankName = selectCard.bankName
                             cardNo = selectCard.cardNo
                             cardId = selectCard.cardId
                             // Keeps the last four characters, so a number ending in 1234 shows as
                             // bankName(1234); the card number needs at least four characters.
                             val number = cardNo.substring(cardNo.length - 4)

                             val string = bankName + "(" + number + ")"
                             mTvName.text = string
                         }
                     }
                 }
             }
        })

            //查询账户余额
            searchBalanceOb.subscribe(Consumer { contentBalance0 ->
                val contentBalance = contentBalance0 as ContentBalance
                runOnUiThread {
                    if (contentBalance.code == 0) {
                        // Stores an empty string when the balance is null, and later reads show
                        // that as 0.0.
                        SharedPreferencesHelper.putString(this@WithdrawActivity,"balance",contentBalance.content.balance?:"")
                        if (TextUtils.isEmpty(contentBalance.content.balance)) {
                            mViewBalance.setText("可用余额0.0元")
                        } else {
                            // The balance arrives in hundredths, so "2550" shows as 25.5.
                            mViewBalance.setText("可用余额" + java.lang.Double.valueOf(contentBalance.content.balance!!)!! / 100 + "元")
                        }
                    }
                } })

        //验证支付密码
        verifyPayPwdOb.subscribe(Consumer { responseVo0 ->
            val responseVo = responseVo0 as ContentVo
            runOnUiThread {
                if (responseVo.code == 0) {
                    //发送提现请求
                    withdraw()
                } else {
                    showToast(responseVo.content.toString())
                }
            } })
    }

    override fun onEventMainThread(eventCode: Int, bundle: Bundle) {
        super.onEventMainThread(eventCode, bundle)
        // Event 36 carries a card chosen on another screen; it swaps the placeholder for the card
        // row and replaces cardNo.
        if (eventCode == 36) {
            xuanze.visibility = View.GONE
            item_surface.visibility = View.VISIBLE
            cardNo = bundle.getString("cardNo")
            name_text.text = bundle.getString("bankName")
            type_text.text = bundle.getString("cardType")
            // Masks everything but the last four characters of the card number.
            val number_texts = "**** **** ****　" + bundle.getString("cardNo").substring(bundle.getString("cardNo").length - 4)
            number_text.text = number_texts
        }
    }


    /**
     * Limits the amount to two decimals and enables Next only while the field has text.
     */
    private inner class MyTextWatche : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            if (s.length > 0) {
                val charSequence = s.toString()

                if (charSequence.contains(".")) {
                    val indexs = charSequence.indexOf(".")
                    // With a dot, the maximum length is the dot's index plus 3: in "12." the index
                    // 2 gives 5, so "12.34" fits and a third decimal is blocked.
                    val sLength = indexs + DECIMAL_DIGITS + 1
                    INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(sLength)
                } else {
                    val bLength = 10
                    // Without a dot, up to 10 characters are allowed.
                    INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(bLength)
                }
                // Skipped when the text is empty, so the previous filter stays in place.
                mEtMoney.filters = INPUT_FILTER_ARRAY
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {

            if (s.toString().length > 0) {
                moneyEnable = true
            } else {
                moneyEnable = false
                // The prompt appears each time the field is cleared.
                T.showMine("请输入提现金额")
            }

            if (moneyEnable) {
                mBtnNext.isEnabled = true
            } else {
                mBtnNext.isEnabled = false
            }
        }
    }

    /**
     * Builds a new dialog on each call, and payDialog points to the newest one.
     */
    fun selectDialog() {
        val context = this
        val delete_dialog = Dialog(context)
        payDialog = delete_dialog
        delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)//除去标题栏
        delete_dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        delete_dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val view = View.inflate(context, R.layout.dialog_delete_zhifu, null) as LinearLayout
        delete_dialog.setContentView(view)

        //密码框:
        val passView = view.findViewById(R.id.passView) as PassWordView
        passView.setmListener(object : PassWordView.OnCompleteInputListener {
            override fun onComplete(passw: String?) {
                // Only a six-character entry sends the check; its reply arrives on bus code 1021.
                if (passw!!.length == 6) {
                    val userId = SharedPreferencesHelper.getInt(this@WithdrawActivity, "userId")
                    // Sends the MD5 hash of the password, not the typed text.
                    val passwordMD5 = MD5.encod(passw)
                    val identityPayPwd = IdentityPayPwd(userId, passwordMD5)
                    MainActivity2.getInstance()!!.socketManager!!.identityPayPwd(identityPayPwd)
                }
            }
        })
        val quxian = view.findViewById(R.id.quxian) as TextView
        val tixian = view.findViewById(R.id.tixian) as TextView
        quxian.text = mEtMoney.text.toString();
        val balance = SharedPreferencesHelper.getString(context,"balance")
        if (TextUtils.isEmpty(balance)){
            tixian.text = "当前余额￥0.0,提现金额￥"
        }else{
            // The cached balance is in hundredths and is divided by 100 for display.
            tixian.text = "当前余额￥"+java.lang.Double.valueOf(balance)/100
        }

        delete_dialog.show()

        // The listener is set after show(), and on dismiss it hides the keyboard again.
        delete_dialog.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(di: DialogInterface) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            }
        })
    }


    /**
     * Focuses the field and tells the window to keep the soft keyboard visible.
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a card screen reloads the list and the
        // balance; the replies update the view through result().
        MainActivity2.getInstance()!!.socketManager!!.selectBankList()

//查询余额
        MainActivity2.getInstance()!!.socketManager!!.searchBalance()

        // Shows the cached balance right away until the 1023 reply replaces it.
        val balance = SharedPreferencesHelper.getString(this,"balance")
        if (TextUtils.isEmpty(balance)){
            mViewBalance.text = "可用余额0.0元"
        }else{
            mViewBalance.text = "可用余额"+java.lang.Double.valueOf(balance)/100+"元"
        }
    }

}
