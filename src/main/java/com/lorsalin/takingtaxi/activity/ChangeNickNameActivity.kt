/*
 * Lets the user edit a nickname, sends it through the socket manager of the MainActivity2
 * instance, and waits for the reply on RxBus key 1007. initWidget registers the bus observable
 * before result() subscribes to it, and onDestroy unregisters that same observable. The field
 * starts from the "nickname" shared preference, and the save button keeps the trimmed text in
 * mSentNickName. A reply with code 0 stores that name in AuthManager's user info and the
 * preference, returns it to the caller with result code 202, and closes the activity; any other
 * code only shows the reply's content.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.KeybordS
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ChangeNickName
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ChangeNickNameActivity : BaseActivity() {
    private lateinit var mTitleView: TitleView
    private lateinit var mViewNickName: EditText
    private lateinit var changeNickNameOb: Observable<Any>
    private var mSentNickName: String? = null

    override fun initWidget() {
        super.initWidget()
        // register must run before result(), because result subscribes to changeNickNameOb, a
        // lateinit that only register assigns, and reading it earlier throws.
        register()
        mTitleView?.setTitle("昵称")
        mTitleView?.setRightText(getString(R.string.text_save))
        mViewNickName?.setHint("请输入昵称")
        val nickname = SharedPreferencesHelper.getString(this, "nickname")
        // The stored name fills the field and also becomes its hint, so it stays visible if the
        // user clears the field.
        if (!TextUtils.isEmpty(nickname)) {
            mViewNickName?.setText(nickname)
            mViewNickName?.setHint(nickname)
        }
        mTitleView?.setLeft(object : TitleView.OnLeftClickListener {
            override fun OnLeftClick() {
                finish()
                hintKeyBoard()
            }
        })
        mTitleView?.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                // Whitespace-only input is empty after trim, so "   " shows the toast and nothing
                // is sent.
                if (TextUtils.isEmpty(mViewNickName?.text.toString().trim())) {
                    showToast("请输入昵称")
                    return
                }
                val nickNamef = mViewNickName?.text.toString().trim()
                // Kept so the reply handler saves exactly the value that was sent, even if the
                // field changes while the reply is pending.
                mSentNickName = nickNamef
                val i = SharedPreferencesHelper.getInt(this@ChangeNickNameActivity, "userId")
                val nickName = ChangeNickName(i, nickNamef)
                val act = MainActivity2.getInstance()
                act!!.getSocketManager().changeNickName(nickName)
            }
        })
        result()
    }

    private fun result() {
        // The reply is handled on whichever thread the bus emits on, so the UI work is posted with
        // runOnUiThread; each event on key 1007 is cast to ContentVo.
        changeNickNameOb?.subscribe(object : Consumer<Any> {
            override fun accept(`object`: Any?) {
                val vo = `object` as ContentVo
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if (vo.code == 0) {
                            val userInfo = AuthManager.instance.getUserInfo()
                            // The saved name is the value that was sent, not the field's current text.
                            val sentName = mSentNickName ?: mViewNickName?.text.toString().trim()
                            userInfo.nickName = sentName
                            AuthManager.instance.saveUserInfo(userInfo)
                            SharedPreferencesHelper.putString(this@ChangeNickNameActivity, "nickname", sentName)
                            showToast(vo.content.toString())
                            val intent = Intent()
                            intent.putExtra("nickname", sentName)
                            // The caller gets result code 202 with the new name under the
                            // "nickname" extra.
                            setResult(202, intent)
                            finish()
                            KeybordS.closeKeybord(mViewNickName, this@ChangeNickNameActivity)
                        } else {
                            showToast(vo.content.toString())
                        }
                    }
                })
            }
        })
    }

    private fun register() {
        // The key 1007 must match the one used in onDestroy so the same observable is
        // unregistered.
        changeNickNameOb = RxBus.getInstance().register(1007)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with register() and uses the same key and observable instance.
        RxBus.getInstance().unRegister(1007, changeNickNameOb)
    }

    override fun setOnClickListener() {

    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mViewNickName = findViewById(R.id.change_name) as EditText
    }

    override fun getRootLayoutId(): Int = R.layout.activity_change_nickname

    private inner class MyTextWatche : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            Logger.e("字节数 = " + s.toString().toByteArray().size)
            //限制15个字节
            if (s.toString().toByteArray().size >= 15) {
                showToast("最多可输入5个汉字或15个英文数字")
                //设置长度为已输入的长度
                val editable = arrayOfNulls<InputFilter>(1)
                editable[0] = InputFilter.LengthFilter(s.toString().length)
                mViewNickName.filters = editable
            } else {
                val editable = arrayOfNulls<InputFilter>(1)
                editable[0] = InputFilter.LengthFilter(15)
                mViewNickName.filters = editable
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }
}
