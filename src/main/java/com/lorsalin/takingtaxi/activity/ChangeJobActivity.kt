/*
 * Lets the user edit their job and save it over the socket. The field is prefilled from the user
 * info held by AuthManager. Save sends a ChangeJob through MainActivity2's socket manager, and the
 * reply comes back as an event on RxBus channel 1037. A reply with code 0 writes sentJob into the
 * stored user info, returns it to the caller and closes the screen. register() must run before
 * result() subscribes, and onDestroy unregisters the same observable.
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
import com.lorsalin.takingtaxi.vo.ChangeJob
import com.lorsalin.takingtaxi.vo.ContentVo
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ChangeJobActivity : BaseActivity() {
    /**
     * Set in register() and passed unchanged to unRegister in onDestroy; being lateinit, it must
     * exist before result() subscribes.
     */
    private lateinit var changeJobOb: Observable<Any>
    /**
     * Trimmed job last sent by the save click; the reply handler stores this value, so it links
     * the request to its answer.
     */
    private var sentJob = ""
    private lateinit var mTitleView: TitleView
    private lateinit var mViewJob: EditText
    override fun getRootLayoutId(): Int {
        return R.layout.activity_change_job
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mViewJob = findViewById(R.id.change_name) as EditText

    }

    override fun setOnClickListener() {

    }

    override fun initWidget() {
        super.initWidget()
        // Must precede result(), which subscribes to changeJobOb.
        register()
        mTitleView.setTitle("职业")
        mTitleView.setRightText(getString(R.string.text_save))
        mViewJob.setHint("请填写职业")
        val userInfo = AuthManager.instance.userInfo
        // A null or empty stored job leaves the field blank with the default hint.
        if (!TextUtils.isEmpty(userInfo.job)) {
            mViewJob.setText(userInfo.job)
            mViewJob.setHint(userInfo.job)
        }
        mTitleView.setLeft(object : TitleView.OnLeftClickListener {
            override fun OnLeftClick() {
                finish()
                hintKeyBoard()
            }
        })
        mTitleView.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                val toString = mViewJob.text.toString()
                // Whitespace-only input such as "   " trims to empty and is rejected without
                // sending anything.
                if (TextUtils.isEmpty(toString.trim())) {
                    showToast("请填写职业")
                    return
                }

                    sentJob = mViewJob.text.toString().trim()
                    val changeJob = ChangeJob(userInfo.userId, sentJob)
                    MainActivity2.getInstance()!!.getSocketManager().changeJob(changeJob)
                }
        })
        result()
    }

    private fun result() {
        changeJobOb.subscribe(object : Consumer<Any> {
            @Throws(Exception::class)
            override fun accept(o: Any?) {
                val vo = o as ContentVo
                // UI and result work is posted to the main thread, since the bus event may be
                // delivered on another thread.
                runOnUiThread {
                    // Only code 0 takes the save path; any other code just shows the server's
                    // content text.
                    if (vo.code == 0) {
                        val userInfo = AuthManager.instance.userInfo
                        userInfo.job= sentJob
                        AuthManager.instance.saveUserInfo(userInfo)
                        showToast(vo.content.toString())
                        val intent = Intent()
                        intent.putExtra("job", sentJob)
                        // The caller reads the new job from the "job" extra under result code 202.
                        setResult(202, intent)
                        finish()
                        KeybordS.closeKeybord(mViewJob, this@ChangeJobActivity)
                    } else {
                        showToast(vo.content.toString())
                    }
                }
            }
        })
    }

     private fun register() {
         changeJobOb = RxBus.getInstance().register(1037)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1037, changeJobOb)
    }

    // Caps the input at 15 UTF-8 bytes
    private inner class MyTextWatche : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            Logger.e("字节数 = " + s.toString().toByteArray().size)
            // toByteArray encodes UTF-8, so a Chinese character counts 3 bytes and an ASCII one
            // counts 1. Five Chinese characters reach 15 bytes, and the filter then locks the
            // length at 5 characters.
            if (s.toString().toByteArray().size >= 15) {
                showToast("最多可输入5个汉字或15个英文数字")
                val filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(s.toString().length))
                mViewJob.setFilters(filters)
            } else {
                // Below 15 bytes the character limit goes back to 15.
                val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
                mViewJob.setFilters(filters)
            }
        }



    }

}
