/*
 * Collects an email verification code from the user and sends it, together with the stored phone
 * number and user id, through MainActivity2's socket manager when the title bar's right button is
 * tapped. The reply comes back on RxBus key 1004 as a ContentVo. A code of 0 returns result 204
 * with a "success" extra and closes the screen; any other code only shows the content. The
 * subscription is set up in initWidget, and the key is unregistered in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.widget.EditText
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.VerifyEmail
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class VerifyEmailActivity : BaseActivity() {

    private lateinit var mTitleView: TitleView
    private lateinit var mTvTip: TextView
    private lateinit var mViewEmail: EditText
    /**
     * Tip text with four icon ImageSpans laid over fixed character offsets.
     */
    private lateinit var msp:SpannableString

    override fun initWidget() {
        super.initWidget()
        // This must run before result(), which subscribes to the lateinit verifyEmailOb; reversing
        // the two would throw UninitializedPropertyAccessException.
        register()
        msp = SpannableString("\u4e3a\u4e86\u63d0\u9ad8\u5408\u4e58\u7684\u670d\u52a1\u8d28\u91cf\u548c\u961f\u53cb\u7684\u5b89\u5168\u6027\uff0c\u5e73\u53f0\u4f1a\u6839\u636e\u8ba4\u8bc1\u90ae\u7bb1\u6240\u5c5e\u7684\u516c\u53f8\u89c4\u6a21\u60c5\u51b5\uff0c\u5212\u5206\u4e0d\u540c\u7684\u7b49\u7ea7\uff0c\u5305\u62ec 0 \u94bb\u77f3\u7ea7(10000\u4eba\u4ee5\u4e0a)\u30010 \u91d1\u724c\u7ea7(1000\u4eba\u4ee5\u4e0a)\u30010 \u94f6\u724c\u7ea7(300\u4eba\u4ee5\u4e0a)\u548c 0 \u94dc\u724c\u7ea7(300\u4eba\u4ee5\u4e0b)\uff0c\u6709\u4e9b\u5e73\u53f0\u672a\u80fd\u8bc6\u522b\u7684\u516c\u53f8\u4f1a\u4e34\u65f6\u5212\u5206\u5230\u94dc\u724c\u7ea7\u3002")
        // Each "0" placeholder in the tip text is replaced by its level icon
        var drawable = resources.getDrawable(R.mipmap.zuan_ic)
        // A drawable from getDrawable has empty bounds, so an ImageSpan would draw nothing without
        // this 40x40 pixel box.
        drawable.setBounds(0, 0, 40, 40)
        // The range [49, 50) covers exactly one character, and EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge outside the span.
        msp.setSpan(ImageSpan(drawable), 49, 50, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        drawable = resources.getDrawable(R.mipmap.jin_ic)
        drawable.setBounds(0, 0, 40, 40)
        msp.setSpan(ImageSpan(drawable), 65, 66, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        drawable = resources.getDrawable(R.mipmap.yin_ic)
        drawable.setBounds(0, 0, 40, 40)
        msp.setSpan(ImageSpan(drawable), 80, 81, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        drawable = resources.getDrawable(R.mipmap.tong_ic)
        drawable.setBounds(0, 0, 40, 40)
        msp.setSpan(ImageSpan(drawable), 95, 96, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTip.text = msp
        mTitleView.setTitle("\u9a8c\u8bc1\u90ae\u7bb1")
        mTitleView.setRightText("\u786e\u8ba4")
        mViewEmail.hint = "\u8bf7\u8f93\u5165\u90ae\u7bb1\u6536\u5230\u7684\u9a8c\u8bc1\u7801"
        // Both values are read once here and captured by the listener, so later changes to the
        // stored values are not picked up on a tap.
        val tel = SharedPreferencesHelper.getString(this, "tel")
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        mTitleView.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                // Empty or whitespace-only input shows a toast and sends nothing.
                if (TextUtils.isEmpty(mViewEmail.text.toString().trim())) {
                    T.showMine("\u8bf7\u8f93\u5165\u90ae\u7bb1\u6536\u5230\u7684\u9a8c\u8bc1\u7801")
                    return
                }
                val verifyEmail = VerifyEmail(userId, tel, mViewEmail.text.toString().trim())
                // The !! throws NullPointerException if MainActivity2 has no current instance.
                MainActivity2.getInstance()!!.socketManager.verifyEmail(verifyEmail)
            }
        })
        result()
    }

    private lateinit var verifyEmailOb:Observable<Any>

    private fun result(){
        verifyEmailOb.subscribe(object :Consumer<Any>{
            override fun accept(t: Any?) {
                // Anything other than a ContentVo posted on key 1004 makes this cast throw
                // ClassCastException.
                val vo = t as ContentVo
                // The UI work is posted to the main thread because accept may be called from
                // another thread.
                runOnUiThread {
                    if (vo.code == 0) {
                        T.showMine("" + vo.content)
                        val intent = Intent()
                        intent?.putExtra("success", true)
                        // The caller can check for result code 204 and the boolean "success"
                        // extra.
                        setResult(204, intent)
                        finish()
                    } else {
                        T.showMine("" + vo.content)
                    }
                }
            }

        })
    }

    private fun register(){
        verifyEmailOb = RxBus.getInstance().register(1004)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The key and observable passed here match those given to register().
        RxBus.getInstance().unRegister(1004, verifyEmailOb)
    }

    override fun setOnClickListener() {
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_email
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mViewEmail = findViewById(R.id.change_email) as EditText
        mTvTip = findViewById(R.id.tv_tip) as TextView
    }
}
