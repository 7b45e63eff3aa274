/*
 * Edits the user's signature text, prefilled from AuthManager's userInfo. Save sends the trimmed
 * text with the stored userId through MainActivity2's socketManager, and the reply arrives on the
 * RxBus observable registered under key 1008. On reply code 0 the sent text is written into
 * userInfo and saved, returned under result code 203, and the activity finishes. Otherwise only
 * the reply content is shown. Blank input is rejected before anything is sent.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.KeybordS
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ChangeSignature
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ChangeSignatureActivity : BaseActivity() {

    private lateinit var mTitleView : TitleView
    private lateinit var changeSignatureOb: Observable<Any>
    private lateinit var mViewSignature : EditText
    /**
     * Last text sent; the reply handler stores this rather than the field's current contents.
     */
    private var mSentSignature = ""


    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_signature
    }

    override fun initWidget() {
        super.initWidget()
        register()
        mTitleView.setTitle("签名")

        mTitleView.setRightText(getString(R.string.text_save))

        val userInfo = AuthManager.instance.userInfo
        // Text and hint are filled only for a non-empty stored signature; otherwise the layout's
        // own values remain.
        if (!TextUtils.isEmpty(userInfo.signature)) {
            mViewSignature.setText( userInfo.signature)
            mViewSignature.setHint(userInfo.signature)
        }

        mTitleView.setLeft  {
            finish()
            hintKeyBoard()
        }

        mTitleView.setRight {
            val str = mViewSignature.text.toString()
            // Whitespace-only input such as "   " trims to empty, so a toast is shown and nothing
            // is sent.
            if (TextUtils.isEmpty(str.trim())) {
                showToast("请输入签名");
                return@setRight
            }
            // Trimmed again here, so "  hi " is both sent and remembered as "hi".
            val signature = mViewSignature.text.toString().trim()
            mSentSignature = signature
            val changeSignature = ChangeSignature(SharedPreferencesHelper.getInt(this, "userId"), signature)
            // The !! throws if MainActivity2 has no instance.
            MainActivity2.getInstance()!!.socketManager.changeSignature(changeSignature)
        }

        result()
    }

    private fun result() {
        // The emission is cast to ContentVo, so any other type throws; the handling is posted with
        // runOnUiThread.
        changeSignatureOb.subscribe(Consumer { any: Any? ->
            val vo = any as ContentVo
            runOnUiThread {
                if (vo.code == 0) {
                    val userInfo = AuthManager.instance.userInfo
                    // The stored value is the text that was sent, so edits made after sending
                    // are not saved.
                    userInfo.signature = mSentSignature
                    AuthManager.instance.saveUserInfo(userInfo)
                    showToast(vo.content.toString())
                    val intent = Intent()
                    intent.putExtra("signature", mSentSignature)
                    setResult(203, intent)
                    this@ChangeSignatureActivity.finish()
                    KeybordS.closeKeybord(mViewSignature,this@ChangeSignatureActivity)
                } else {
                    showToast(vo.content.toString())
                }
            }
        } as Consumer<in Any>?)
    }

    private fun register() {
        changeSignatureOb  = RxBus.getInstance().register(1008)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same key and observable as register(), detaching this screen from the bus.
        RxBus.getInstance().unRegister(1008, changeSignatureOb)

    }


    override fun setOnClickListener() {

    }

    override fun findViewsById() {
        mTitleView= findViewById(R.id.titleView) as TitleView
        mViewSignature = findViewById(R.id.change_email) as EditText
    }
}
