/*
 * Screen for editing the user's email. It prefills the field from shared preferences. When the
 * title bar's right button is tapped, it sends the trimmed address through the main activity's
 * socket manager. The reply arrives on RxBus key 1010: a ContentVo with code 0 stores the address,
 * returns it as result 201 and closes the screen, while any other code only shows the server's
 * message. The bus observable is obtained in initWidget and unregistered in onDestroy, so register
 * must run before result, and the views must already be bound when initWidget runs.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.widget.EditText
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.UIUtils
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ChangeEmailActivity : BaseActivity() {

    /**
     * Stream of replies for bus key 1010; set by register and passed back to unRegister in
     * onDestroy.
     */
    private lateinit var changeEmailOb: Observable<Any>
    /**
     * Address from the last save tap, kept so the reply handler stores what was sent rather than
     * whatever the field holds by then.
     */
    private var sentEmail = ""
    private lateinit var mViewEmail: EditText
    private lateinit var mTitleView: TitleView
    private lateinit var msp: SpannableString
    private lateinit var mTvTip: TextView
    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_email
    }

    override fun initWidget() {
        super.initWidget()
        register()
        // Each "0" placeholder is a single character that a span below covers with a level icon.
        msp = SpannableString("为了提高合乘的服务质量和队友的安全性，平台会根据认证邮箱所属的公司规模情况，划分不同的等级，包括 0 钻石级(10000人以上)、0 金牌级(1000人以上)、0 银牌级(300人以上)和 0 铜牌级(300人以下)，有些平台未能识别的公司会临时划分到铜牌级。")

        // 用等级图标替换文本中的 0 占位符
        var drawable = resources.getDrawable(R.mipmap.zuan_ic)
        drawable.setBounds(0, 0, 40, 40)//第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
        // Spans cover [start, end), so 49..50 is exactly the first '0' because the text before it
        // is 49 characters long. 65, 80 and 95 are the other three placeholders, so any change to
        // the wording means recounting these offsets.
        msp.setSpan(ImageSpan(drawable), 49, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        drawable = resources.getDrawable(R.mipmap.jin_ic)
        drawable.setBounds(0, 0, 40, 40)
        msp.setSpan(ImageSpan(drawable), 65, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        drawable = resources.getDrawable(R.mipmap.yin_ic)
        drawable.setBounds(0, 0, 40, 40)
        msp.setSpan(ImageSpan(drawable), 80, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        drawable = resources.getDrawable(R.mipmap.tong_ic)
        drawable.setBounds(0, 0, 40, 40)
        msp.setSpan(ImageSpan(drawable), 95, 96, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        mTvTip.text = msp

        mTitleView.setTitle(getString(R.string.text_change_email))
        mTitleView.setRightText(getString(R.string.text_save))
        mViewEmail.hint = "请输入邮箱"
        var email = SharedPreferencesHelper.getString(this, "email")
        if (!TextUtils.isEmpty(email)) {
            mViewEmail.setText(email)
        }

        mTitleView.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                var sss = mViewEmail.text.toString()
                // Whitespace-only input is rejected, and the trimmed text is what gets sent.
                if (TextUtils.isEmpty(sss.trim())) {
                    T.showMine("请输入邮箱")
                    return
                }
                sentEmail = mViewEmail.text.toString().trim()
                MainActivity2.getInstance()!!.socketManager.changeEmail(sentEmail)
            }
        })
        // Subscribes only after register has created the observable; calling it earlier would hit
        // an uninitialized lateinit.
        result()
    }

    private fun result() {
        changeEmailOb.subscribe(object : Consumer<Any> {
            override fun accept(t: Any?) {
                // Every event on key 1010 is taken to be a ContentVo; anything else throws
                // ClassCastException.
                var contentVo: ContentVo = t as ContentVo
                // Toasts, setResult and finish run on the UI thread, whichever thread the bus
                // delivers on.
                runOnUiThread {
                    if (contentVo.code == 0) {
                        SharedPreferencesHelper.putString(
                            this@ChangeEmailActivity,
                            "email",
                            sentEmail
                        )
                        T.showMine(contentVo.content.toString())
                        val intent = Intent()
                        intent.putExtra("email", sentEmail)
                        // The caller reads the new address from the "email" extra under result
                        // code 201.
                        setResult(201, intent);
                        finish()
                    } else {
                        T.showMine(contentVo.content.toString())
                    }

                }
            }


        })
    }

    private fun register() {
        changeEmailOb = RxBus.getInstance().register(1010)

    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters the same observable instance that register obtained for key 1010.
        RxBus.getInstance().unRegister(1010, changeEmailOb)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mViewEmail = findViewById(R.id.change_email) as EditText
        mTvTip = findViewById(R.id.tv_tip) as TextView
    }

    override fun setOnClickListener() {


    }

    fun getImageGetterInstance(): Html.ImageGetter {
        return Html.ImageGetter { source ->
            val id = Integer.parseInt(source)
            val drawable = resources.getDrawable(id)
            drawable.setBounds(
                0, 0,
                dip2px(UIUtils.getContext(), 16f), dip2px(UIUtils.getContext(), 16f)
            )
            drawable
        }
    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 16dp at density 2.75 gives
        // 44.5, which becomes 44.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun descString(): String {
        val img1 =
            "<img src=\"http://avatar.example/0/3/8/2_user.jpg\"/>"
        val img2 = "<img src=" + R.mipmap.jin_ic + "'/>"


        return "为了提高合乘的服务质量和队友的安全性，平台会根据认证邮箱所属的公司规模情况，划分不同的等级，包括 " + img1 + " 钻石级(10000人以上)、" + img2 + " 金牌级(1000人以上)、"
    }
}
