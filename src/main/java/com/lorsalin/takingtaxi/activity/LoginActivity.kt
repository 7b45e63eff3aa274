/*
 * Runs the phone-and-password login screen: it prefills the phone number and password from stored
 * preferences, keeps the confirm button enabled only while the phone field is non-empty and the
 * password has exactly six characters, and sends an MD5-hashed credential through MainActivity2's
 * socket manager. The reply does not come back from that call; it arrives as a JSON string on
 * RxBus key 1006, which is subscribed in findViewsById and handled in onResults. On code 0 the
 * user record is saved to AuthManager and SharedPreferencesHelper and copied into the socket
 * manager, then MainActivity2 is started and this activity finishes; any other code shows the
 * server's message. A keyboard listener hides the agreement row and scrolls the form while the
 * soft keyboard is up.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.fragment.TongluFragment as HomeFragment
import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.fragment.ZuTuanFragment
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.SoftKeyInputHidWidget
import com.lorsalin.takingtaxi.utils.Utils
import com.lorsalin.takingtaxi.view.KeyboardLayout
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentUser
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.LoginVo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

class LoginActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTitleView: TitleView
    lateinit var mBtnConfirm: Button
    private var phoneEnable: Boolean = false
    private var pwdEnable: Boolean = false
    /**
     * Stream of login replies from RxBus key 1006; it is assigned in findViewsById and must be
     * unregistered with the same key in onDestroy.
     */
    private lateinit var loginOb: Observable<Any>
    private lateinit var mViewForgetPwd: TextView
    private lateinit var mTvZhuce: TextView
    private lateinit var mTvXieyi: TextView
    private lateinit var mViewAccount: EditText
    private lateinit var mViewPwd: EditText
    private lateinit var main_ll: KeyboardLayout//最外层键盘监听布局
    private lateinit var sc_login: ScrollView//最外面滚动布局
    private lateinit var ll_xieyi: LinearLayout//协议布局

    override fun getRootLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Relies on findViewsById having already assigned the views and loginOb, because reading a
     * lateinit property before it is set throws.
     */
    override fun initWidget() {
        super.initWidget()
        addLayoutListener()
        val account = SharedPreferencesUtils.getParam(this, "tel", "") as String
        mViewAccount!!.setText(account)
        val pwd = SharedPreferencesUtils.getParam(this, "psw", "") as String
        mViewPwd!!.setText(pwd)
        // When a phone number was restored, focus moves to the password field so the user only has
        // to type the password.
        if (!TextUtils.isEmpty(mViewAccount!!.text)) {
            mViewPwd!!.isFocusable = true
            mViewPwd!!.requestFocus()
            mViewPwd!!.isFocusableInTouchMode = true
        }
        mBtnConfirm!!.isEnabled = checkButtonState()
        SharedPreferencesHelper.getInt(this, "userId")
        onResults()

        mTitleView!!.setTitle(getString(R.string.text_login))

        mTvZhuce!!.setOnClickListener { v -> startActivity(RegisterActivity::class.java) }
        mTvXieyi!!.setOnClickListener { v ->
            val bundle = Bundle()
            bundle.putString("url", "http://www.rideshare-app.example/user-agreement.html")
            startActivity(WebViewActivity::class.java, bundle)
        }
        // Both watchers recompute the button state on every edit of either field.
        mViewAccount!!.addTextChangedListener(MyTextWatcher(1))
        mViewPwd!!.addTextChangedListener(MyTextWatcher(2))
        if (!TextUtils.isEmpty(mViewAccount!!.text)) {
            phoneEnable = true
        }
    }
    @SuppressLint("CheckResult")
    private fun onResults() {
        closeProgressDialog()
        // Each emission is expected to be the raw JSON string, so the cast fails for any other
        // payload type.
        loginOb!!.subscribe { `object` ->
            val contentVo = GsonHelper.fromJson<ContentVo>(`object` as String, ContentVo::class.java)
            // UI work is wrapped in runOnUiThread so toasts, view changes and navigation run on
            // the main thread, whichever thread posts the event.
            runOnUiThread {
                Logger.e("状态码 = " + contentVo.code)
                when (contentVo.code) {
                    0 -> {
                        // HomeFragment is an import alias for TongluFragment, so the first two
                        // checks reach the same instance.
                        if (HomeFragment.instance != null)
                            HomeFragment.instance?.getTongluData()
                        if (TongluFragment.instance != null)
                            TongluFragment.instance?.getTongluData()
                        if (ZuTuanFragment.instance != null)
                            ZuTuanFragment.instance?.getTongluData()
                        RxBus1.get().post(PaySuccessEvent(4))
                        // The same JSON is parsed a second time as ContentUser to read the user
                        // record that ContentVo does not expose.
                        val userInfo = GsonHelper.fromJson<ContentUser>(`object` as String, ContentUser::class.java)
                        //已经登录
                        MyApplication.getInstance()?.setLogin(true)
                        // A null content returns from the whole block, so nothing is saved, no
                        // navigation happens and the button re-enable below is not reached.
                        val content = userInfo.content ?: return@runOnUiThread
                        AuthManager.instance.saveUserInfo(content)
                        HeadImageUrl.getUrl(content.userId)

                        // This and the later socketManager writes need a live MainActivity2; the
                        // !! throws if getInstance() returns null.
                        MainActivity2.getInstance()!!.socketManager.userId = content.userId
                        SharedPreferencesHelper.putInt(this@LoginActivity, "userId", content.userId)
                        SharedPreferencesHelper.putInt(this@LoginActivity, "likes", content.likes)
                        SharedPreferencesHelper.putInt(this@LoginActivity, "userType", content.userType)

                        SharedPreferencesHelper.putString(this@LoginActivity, "signature", content.signature ?: "")
                        SharedPreferencesHelper.putString(this@LoginActivity, "nickname", content.nickName ?: "")
                        SharedPreferencesHelper.putString(this@LoginActivity, "tel", content.tel ?: "")
                        SharedPreferencesHelper.putString(this@LoginActivity, "email", content.companyEmail
                                ?: "")
                        SharedPreferencesHelper.putInt(this@LoginActivity, "emailVerify", content.emailVerify)

                        SharedPreferencesHelper.putString(this@LoginActivity, "balance", content.balance ?: "")
                        SharedPreferencesHelper.putInt(this@LoginActivity, "sex", content.sex)
                        SharedPreferencesHelper.putString(this@LoginActivity, "token", content.token ?: "")


                        MainActivity2.getInstance()!!.socketManager.token = content.token ?: ""
                        MainActivity2.getInstance()!!.socketManager.tel = content.tel ?: ""
                        // With a tour present, its id is stored and the tour travels to
                        // MainActivity2 in the bundle under "tour"; without one, MainActivity2
                        // starts with no extras.
                        val tour = content.tour
                        if (tour != null) {
                            SharedPreferencesHelper.putString(this@LoginActivity, "tourId", tour.tourId)
                            MainActivity2.getInstance()!!.socketManager.tourId = tour.tourId ?: ""
                            val bundle = Bundle()
                            bundle.putSerializable("tour", tour)
                            startActivity(MainActivity2::class.java, bundle)
                        } else {
                            startActivity(MainActivity2::class.java)
                            if (HomeFragment.instance != null)
                                HomeFragment.instance?.getTongluData()
                        }
                        finish()
                    }
                    else -> {
                        closeProgressDialog()
                        showToast(contentVo.content.toString())
                    }
                }
                // Undoes the disable done on click, so after a failed login the user can try
                // again.
                mBtnConfirm!!.isEnabled = true
            }
        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.login_btn_confirm -> {
                // The button stays disabled until onResults handles a reply.
                mBtnConfirm!!.setEnabled(false) //防止快速连续点击
                login()
            }
            R.id.login_forget_pwd -> startActivity(ForgetPwdActivity::class.java)
        }
    }

    /**
     * 登录
     */
    private fun login() {
        val phone = mViewAccount!!.text.toString().trim()
        val password = mViewPwd!!.text.toString().trim()
        // The phone number is stored in both preference stores, and the stored password is
        // cleared, so the next visit prefills the phone only.
        SharedPreferencesUtils.setParam(this@LoginActivity, "tel", phone)
        SharedPreferencesUtils.setParam(this@LoginActivity, "psw", "")
        SharedPreferencesHelper.putString(this@LoginActivity, "tel", phone)
        // Only the MD5 hash of the trimmed password and the device IMEI are sent; the reply comes
        // back asynchronously on RxBus key 1006, not from this call.
        val loginVo = LoginVo(phone, MD5.encod(password), Utils.getIMEI(this))
        MainActivity2.getInstance()!!.socketManager.login(loginVo)
        showProgressDialog("", true)

    }

    override fun setOnClickListener() {
        mBtnConfirm!!.setOnClickListener(this)
        mViewForgetPwd!!.setOnClickListener(this)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        mTitleView!!.setRightText("快速注册")
        mBtnConfirm = findViewById(R.id.login_btn_confirm)
        mViewForgetPwd = findViewById(R.id.login_forget_pwd)
        mTvZhuce = findViewById<TextView>(R.id.tv_zhuce)
        mTvXieyi = findViewById<TextView>(R.id.tv_xieyi)
        mViewAccount = findViewById<EditText>(R.id.login_account)
        mViewPwd = findViewById<EditText>(R.id.login_pwd)
        main_ll = findViewById<KeyboardLayout>(R.id.main)
        sc_login = findViewById<ScrollView>(R.id.sc_login)
        ll_xieyi = findViewById<LinearLayout>(R.id.ll_xieyi)
        // Registering here, before initWidget subscribes in onResults, means no reply posted after
        // this point is missed.
        loginOb = RxBus.getInstance().register(1006)

    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1006, loginOb!!)
    }

    /**
     * Watches a field and enables the button under the same rule as checkButtonState.
     */
    private inner class MyTextWatcher(private val type: Int) : TextWatcher {
        //判断editText是否有内容输入

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int,
                                       i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            // Example: phone "138" with password "12345" gives false; adding a sixth character
            // gives true, and a seventh gives false again.
            mBtnConfirm!!.isEnabled = mViewAccount!!.length() > 0 && mViewPwd!!.length() == 6
        }
    }

    /**
     * Used once at startup so prefilled values set the button state before any text change fires a
     * watcher.
     */
    private fun checkButtonState(): Boolean {
        var one = false
        var two = false
        if (mViewAccount!!.length() > 0) {
            one = true
        }
        if (mViewPwd!!.length() == 6) {
            two = true
        }

        return one && two
    }

    fun addLayoutListener() {
        // While the keyboard is shown, the agreement row is removed from layout and the form
        // scrolls down; it reappears when the keyboard closes.
        main_ll!!.setKeyboardListener { isActive, keyboardHeight ->
            Logger.e("onKeyboardStateChanged", "isActive:$isActive keyboardHeight:$keyboardHeight")
            if (isActive) {
                scrollToBottom()
                ll_xieyi!!.setVisibility(View.GONE)

            } else {
                ll_xieyi!!.setVisibility(View.VISIBLE)
            }
        }

    }

    private fun scrollToBottom() {
        // Runs 100 ms later, after the resize caused by the keyboard has had time to lay out, and
        // scrolls past the view's bottom by the status bar height so the lowest fields stay
        // visible.
        sc_login!!.postDelayed({ sc_login!!.smoothScrollTo(0, sc_login!!.getBottom() + SoftKeyInputHidWidget.getStatusBarHeight(this@LoginActivity)) }, 100)
    }

    override fun onBackPressed() {
        // super closes this screen, and MainActivity2 is then started so leaving the login screen
        // always lands on the main screen.
        super.onBackPressed()
        startActivity(MainActivity2::class.java)
    }

}
