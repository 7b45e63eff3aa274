/*
 * Collects free-text feedback, sends it over the shared socket connection, and closes the screen
 * when a reply reports success. initWidget registers feedBackOb on the RxBus key before result()
 * subscribes to it. The submit button is enabled only while the text field is non-empty.
 * Submitting trims the text, builds a FeedBack from values stored in SharedPreferences, and hands
 * it to MainActivity2's socketManager. The reply comes back on the bus, is shown as a toast, and
 * onDestroy unregisters the same observable.
 */
package com.lorsalin.takingtaxi.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.FeedBack
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

class FeedbackOtherActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTitleView: TitleView
    private lateinit var mViewSubmit: Button
    private lateinit var mFeedEdit: EditText
    /**
     * Set in initWidget and reused in onDestroy, so unregister gets the same instance that was
     * registered.
     */
    private lateinit var feedBackOb: Observable<Any>

    override fun getRootLayoutId(): Int = R.layout.activity_feedback_other

    override fun initWidget() {
        super.initWidget()
        // 1031: user feedback result message
        feedBackOb = RxBus.getInstance().register(1031)
        mTitleView.setTitle("其他")
        // This must come after the register call, because result() subscribes to feedBackOb.
        result()
        mViewSubmit.isEnabled = false
        mFeedEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This checks the untrimmed text, so whitespace-only input still enables the
                // button. onClick then rejects it after trimming.
                if (mFeedEdit.text.toString().isNotEmpty()) {
                    mViewSubmit.isEnabled = true
                } else {
                    mViewSubmit.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun result() {
        feedBackOb.subscribe {
            val vo = it as ContentVo
            // Moves the toast and any finish() onto the main thread, whichever thread the bus
            // emits on.
            runOnUiThread {
                showToast(vo.content.toString())
                // Any code other than 0 shows the message but keeps the screen open, so the user
                // can edit the text and resend.
                if (vo.code == 0) {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1031, feedBackOb)
    }

    override fun setOnClickListener() {
        mViewSubmit.setOnClickListener(this)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mViewSubmit = findViewById(R.id.feedback_other_submit) as Button
        mFeedEdit = findViewById(R.id.feed_edit) as EditText
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.feedback_other_submit -> {
                val text = mFeedEdit.text.toString()
                // Trimming makes input such as "   " empty, which the check below rejects before
                // anything is sent.
                val textTrim = text.trim()
                val textString = textTrim.toString()
                if (TextUtils.isEmpty(textString)) {
                    showToast("反馈内容不能为空")
                    return
                }
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                val userType = SharedPreferencesHelper.getInt(this, "userType")
                val tel = SharedPreferencesHelper.getString(this, "tel")
                val back = FeedBack(userId, userType, tel, 1, textString)
                // The !! throws NullPointerException if MainActivity2.getInstance() returns null.
                // This screen only sends; the reply arrives asynchronously through result().
                MainActivity2.getInstance()!!.socketManager.feedBack(back)
            }
        }
    }

}
