/*
 * Lets the user enter a bank card number and a holder name, then sends both to the server through
 * the main activity's socket manager. Two TextWatchers keep one flag per field and enable the
 * confirm button only while both fields are non-empty. The server's reply arrives on RxBus key
 * 1028, its content is shown as a toast, and the screen closes when the code is 0. The soft
 * keyboard is forced visible on the card field at start and hidden again on destroy.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.Observable

class AddCardActivity : BaseActivity() {

    private lateinit var mTitleView: TitleView

    private lateinit var mBtnConfirm: Button
    private lateinit var mCardNum: EditText
    private lateinit var mUserName: EditText

    /**
     * 是否已输入银行卡号和名字
     */
    private var numEnable: Boolean = false
    private var nameEnable: Boolean = false

    private lateinit var addCardOb: Observable<Any>

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("添加银行卡")
        // This must be registered before result() subscribes to it, because the property is
        // lateinit.
        addCardOb = RxBus.getInstance().register(1028)
        mCardNum.addTextChangedListener(MyTextWatcher(1))
        mUserName.addTextChangedListener(MyTextWatcher(2))
        result()
        showSoftInputFromWindow(this,mCardNum)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1028, addCardOb)
        // Reverses the ALWAYS_VISIBLE mode set by showSoftInputFromWindow, so the keyboard does
        // not stay up after this screen is gone.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun result() {
        addCardOb.subscribe {
            val vo = it as ContentVo
            runOnUiThread {
                T.showMine("${vo.content}")
                // Any nonzero code keeps the screen open so the input can be corrected; the
                // message is shown in both cases.
                if (vo.code == 0) {
                    finish()
                }
            }
        }
    }

    /**
     * The field is made focusable and focused before the window mode is set, so the keyboard has a
     * target when it appears.
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        mBtnConfirm = findViewById(R.id.next_btn_confirm)
        mCardNum = findViewById(R.id.card_num)
        mUserName = findViewById(R.id.user_name)
    }

    override fun setOnClickListener() {
        mBtnConfirm.setOnClickListener {
            confirm()
        }
    }

    private fun confirm() {
        // Values are trimmed here, while MyTextWatcher tests for emptiness on the untrimmed text.
        val cardNum = mCardNum.text.toString().trim()
        val cardName = mUserName.text.toString().trim()
        MainActivity2.getInstance()!!.socketManager.addBankCard(cardNum,cardName)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_add_card
    }

    /**
     * Type 1 marks the card-number field and type 2 the name field; any other value leaves both
     * flags alone and only re-evaluates the button.
     */
    private inner class MyTextWatcher(type: Int) : TextWatcher {
        private var type: Int = 0

        init {
            this.type = type
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // Example: clearing the name field sets nameEnable to false and shows a prompt, so the
            // button is disabled even while the card number is filled.
            if (s.toString().isNotEmpty()) {
                if (type == 1) {
                    numEnable = true
                } else if (type == 2) {
                    nameEnable = true
                }
            } else {
                if (type == 1) {
                    T.showMine("请输入银行卡号")
                    numEnable = false
                } else if (type == 2) {
                    T.showMine("请输入名字")
                    nameEnable = false
                }
            }
            // This runs after every edit of either field, so the button state follows the latest
            // flags of both fields.
            if (numEnable && nameEnable) {
                mBtnConfirm.isEnabled = true
            } else {
                mBtnConfirm.isEnabled = false
            }
        }
    }
}
