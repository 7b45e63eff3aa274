/*
 * Lets the user edit the company name kept in the signed-in user's info, and sends the change
 * through MainActivity2's socket manager. initWidget registers for an RxBus event, fills the field
 * from AuthManager, wires the title-bar buttons and then subscribes in result(). The left button
 * closes the screen. The right button checks the input and sends a ChangeCompany. The reply
 * arrives later as a ContentVo, and on success the stored user info gets sentCompany and the
 * activity hands it back to its caller. onDestroy releases the bus subscription.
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
import com.lorsalin.takingtaxi.vo.ChangeCompany
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ChangeCompanyActivity : BaseActivity(){

    private lateinit var mTitleView: TitleView
    lateinit var mViewCompany: EditText

    private lateinit var changeCompanyOb: Observable<Any>
    /**
     * Holds the trimmed name from the last send so the reply handler stores and returns exactly
     * what was submitted. It stays empty until the right button sends.
     */
    private var sentCompany = ""

    override fun findViewsById() {
        mTitleView=findViewById(R.id.titleView)
        mViewCompany=findViewById(R.id.change_name)

    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_company
    }

    override fun initWidget() {
        super.initWidget()
        // Must run before result(), which subscribes to changeCompanyOb; that lateinit field would
        // throw if it were still unset.
        register()
        mTitleView.setTitle("公司名称")
        mTitleView.setRightText(getString(R.string.text_save))
        mViewCompany.setHint("请填写公司名称")

        var instance = AuthManager.instance
        var userInfo = instance.getUserInfo()
        // The hint is set to the current name as well, so the old value still shows if the user
        // clears the field.
        if (!TextUtils.isEmpty(userInfo.company)) {
            mViewCompany.setText(userInfo.company)
            mViewCompany.setHint(userInfo.company)
        }
        mTitleView.setLeft(object : TitleView.OnLeftClickListener {
            override fun OnLeftClick() {
                finish()
                hintKeyBoard()
            }
        })

        mTitleView.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                //发送网络请求
                var company=mViewCompany.text.toString()
                // Whitespace-only input such as "  " trims to empty, so it only shows a toast and
                // nothing is sent.
                if (TextUtils.isEmpty(company.trim())){
                    showToast("请填写公司名称")
                }else{
                    sentCompany = mViewCompany.getText().toString().trim()
                    var company = ChangeCompany(userInfo.userId, sentCompany)
                    // The call does not wait for an answer; the outcome comes back through the
                    // subscription set up in result().
                    MainActivity2.getInstance()!!.getSocketManager().changeCompany(company)
                }
            }
        })
        result()
    }

    private fun result() {
        changeCompanyOb.subscribe(object : Consumer<Any> {
            override fun accept(t: Any?) {
                // Every event on this bus key is treated as a ContentVo; any other type fails the
                // cast.
                var vo = t as ContentVo
                // The handler shows toasts, sets the result and finishes, so the work is posted to
                // the main thread whichever thread the bus delivers on.
                runOnUiThread(object :Runnable{
                    override fun run() {
                        // Only code 0 updates and saves the user info and closes the screen. Any
                        // other code just shows vo.content and leaves the field open for another
                        // try.
                        if (vo.code == 0) {
                            val instance = AuthManager.instance
                            val userInfo = instance.userInfo
                            userInfo.company=sentCompany
                            instance.saveUserInfo(userInfo)
                            showToast("" + vo.content)
                            var intent = Intent()
                            intent.putExtra("company", sentCompany)
                            // The caller reads result code 202 and the "company" extra to pick up
                            // the new name.
                            setResult(202, intent)
                            finish()
                            KeybordS.closeKeybord(mViewCompany, this@ChangeCompanyActivity)
                        } else {
                            showToast("" + vo.content)
                        }
                    }

                })
            }

        })
    }

    private fun register() {
        changeCompanyOb = RxBus.getInstance().register(1036)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same key and observable as register(), so this screen's subscriber is removed
        // once it is destroyed.
        RxBus.getInstance().unRegister(1036, changeCompanyOb)
    }

    override fun setOnClickListener() {

    }

    private  inner class MyTextWatche : TextWatcher {
        override fun afterTextChanged(s: Editable) {


            Logger.e("字节数 = " + s.toString().toByteArray().size)
            if (s.toString().toByteArray().size >= 15) {
                showToast("最多可输入5个汉字或15个英文数字")
                mViewCompany.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(s.toString().length)))
            } else {
                mViewCompany.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(15)))

            }


        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }


    }
}
