/*
 * Shows the user's wallet balance and sends taps on the wallet rows to the bank card, top-up,
 * payment, withdrawal and details screens. Each onResume asks the socket manager for a fresh
 * balance and shows the cached "balance" preference at once. The reply arrives on the RxBus
 * channel 1023, which initWidget subscribes to and onDestroy releases. A reply with code 0
 * overwrites both the preference and the shown text. Balances are kept in hundredths and divided
 * by 100 for display.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentBalance
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class WalletActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView
    private lateinit var mViewBankCard: RelativeLayout
    private lateinit var mViewTopUp: RelativeLayout
    private lateinit var mViewPay: RelativeLayout
    private lateinit var mViewWithdraw: RelativeLayout
    private lateinit var mViewWalletDetails: RelativeLayout
    /**
     * Observable handed out by RxBus for key 1023; onDestroy must return this same instance under
     * the same key.
     */
    private lateinit var searchBalanceOb: Observable<Any>
    private lateinit var mViewBalance: TextView
    private lateinit var tv_rmb: TextView
    private lateinit var yuan: TextView

    override fun initWidget() {
        super.initWidget()
        initContext(this)
        // Must be assigned before result() runs, because result() subscribes to this lateinit
        // field.
        searchBalanceOb = RxBus.getInstance().register(1023)
        mTitleView.setTitle(getString(R.string.text_wallet))
        result()
        yuan.text = "￥"
    }

    /**
     * Expects every event on the channel to be a ContentBalance. Only code 0 updates anything. An
     * empty or null balance is stored as "" and shown as "0.0"; otherwise "1250" becomes 1250.0 /
     * 100 and shows "12.5".
     */
    private fun result() {
        searchBalanceOb.subscribe(object : Consumer<Any>{
            override fun accept(t: Any?) {
                val t1 = t as ContentBalance
                // Posts the view and preference update to the UI thread, so the update works
                // whichever thread emits the event.
                runOnUiThread {
                    if (t1.code == 0) {
                        SharedPreferencesHelper.putString(this@WalletActivity, "balance", t1.content.balance ?: "")
                        if (TextUtils.isEmpty(t1.content.balance)) {
                            mViewBalance.text = "0.0"
                        } else {
                            mViewBalance.text = (t1.content.balance?.toDouble()!! / 100).toString()
                        }
                    }
                }
            }

        })
    }

    /**
     * Both buttons close this activity as well as the dialog, so the user leaves the wallet either
     * way. Confirm first opens ChangeZJPwdActivity.
     */
    fun selectDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))// 使对话框以外的地方为透明
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)// 使对话框以外的地方变暗
        val layout = View.inflate(this, R.layout.dialog_delete_tonglu, null) as LinearLayout
        dialog.setContentView(layout)
        val sure = layout.findViewById<View>(R.id.btn_sure) as Button
        val cancel = layout.findViewById<View>(R.id.btn_cancel) as Button
        val tv_content = layout.findViewById<View>(R.id.tv_content) as TextView
        tv_content.text ="钱包提现及使用钱包余额交易支付都需要“支付密码”，请先前往设置支付密码。"
        cancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
                finish()
            }
        })
        sure.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(ChangeZJPwdActivity::class.java)
                finish()
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same key and observable registered in initWidget, so this subscription is
        // released with the activity.
        RxBus.getInstance().unRegister(1023, searchBalanceOb)
    }

    override fun setOnClickListener() {
        mViewBankCard.setOnClickListener(this)
        mViewTopUp.setOnClickListener(this)
        mViewPay.setOnClickListener(this)
        mViewWithdraw.setOnClickListener(this)
        mViewWalletDetails.setOnClickListener(this)
    }

    /**
     * Each row id maps to one screen. The bank card screen gets "type" 1, and the payment screen
     * gets "type" 5 plus the user's own "userId" preference as "targetId".
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.wallet_bank_card -> {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                startActivity(BankCardActivity::class.java, bundle)
            }
            R.id.wallet_top_up -> startActivity(WalletTopUpActivity::class.java)
            R.id.wallet_pay -> {
                val targetId = SharedPreferencesHelper.getInt(this, "userId")
                val bundle = Bundle()
                bundle.putInt("type", 5)
                bundle.putInt("targetId", targetId)
                startActivity(TargetedActivity::class.java, bundle)
            }
            R.id.wallet_withdraw -> startActivity(WithdrawActivity::class.java)
            R.id.wallet_details -> startActivity(WalletDetailsActivity::class.java)
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun onResume() {
        super.onResume()
        // The request only triggers a reply on channel 1023. The cached value below is shown until
        // result() receives that reply and overwrites it.
        MainActivity2.getInstance()!!.socketManager.searchBalance()
        val balance = SharedPreferencesHelper.getString(this, "balance")
        if (TextUtils.isEmpty(balance)) {
            mViewBalance.text = "0.0"
        } else {
            // The same scaling as in result(): a stored "250" is shown as "2.5".
            mViewBalance.text = (balance.toDouble() / 100).toString()
        }
        // Keeps the soft keyboard hidden whenever the wallet comes back into view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Assigns every lateinit view field, so code that touches these views must run after this
     * method.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        yuan = findViewById(R.id.yuan)
        mViewBankCard = findViewById(R.id.wallet_bank_card)
        mViewTopUp = findViewById(R.id.wallet_top_up)
        mViewPay = findViewById(R.id.wallet_pay)
        mViewWithdraw = findViewById(R.id.wallet_withdraw)
        mViewWalletDetails = findViewById(R.id.wallet_details)
        mViewBalance = findViewById(R.id.wallet_balance)
        tv_rmb = findViewById(R.id.tv_rmb)
        tv_rmb.text = "我的余额(元)"
        mTitleView.setRightText("明细")
        mTitleView.setRightTextColor(R.color.third_font)
        // The title's right text opens the same details screen as the wallet_details row.
        mTitleView.setRight(object :TitleView.OnRightClickListener{
            override fun OnRightClick() {
                startActivity(WalletDetailsActivity::class.java)
            }
        })

    }

}
