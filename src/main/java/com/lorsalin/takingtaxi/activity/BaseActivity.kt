/*
 * Base class for the app's activities: onCreate runs fixed setup steps that subclasses fill in, in
 * this order: autoLogin, inflate getRootLayoutId, findViewsById, initMap, setOnClickListener,
 * initWidget. It then listens on two buses: RxBus code 2004 for the forced-logout dialog, and
 * EventBus for Bundle events, which go to onEventMainThread(Int, Bundle). onDestroy undoes the bus
 * registration and the Tools activity registration. Helpers cover navigation, click throttling,
 * status bar colours, progress dialogs and hiding the keyboard.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.gyf.barlibrary.ImmersionBar
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Eyes
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.utils.UIUtils
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * This is activity base class
 */
abstract class BaseActivity : Activity() {
    protected var mImmersionBar: ImmersionBar? = null
    protected lateinit var rootView: View
    private var layoutId: Int = 0
    // 上下文
    private var contexts: Context? = null

    private var dialog: Dialog? = null
    var mCompositeDisposable: CompositeDisposable? = null
    private var conflictBuilder: AlertDialog.Builder? = null
    private lateinit var loginOutOb: Observable<Any>

    open fun initMap(savedInstanceState: Bundle?) {}

    /**
     * Subclass hooks run after setContentView, so findViewsById can look up views. autoLogin runs
     * before mCompositeDisposable exists, so it must not add to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        autoLogin()
        mCompositeDisposable = CompositeDisposable()
        Tools.addActivity(this)
        layoutId = getRootLayoutId()
        rootView = LayoutInflater.from(this).inflate(layoutId, null)
        setContentView(rootView);
        findViewsById()
        initMap(savedInstanceState)

        setOnClickListener()
        statusBarWhite()
        initWidget()

        // 2004: the server logged this user out
        loginOutOb = RxBus.getInstance().register(2004);
        // loginOutOb is lateinit and must be assigned before result() subscribes to it.
        result()

        // EventBus needs at least one @Subscribe method; onEventMainThread(Any) provides it.
        EventBus.getDefault().register(this)
    }

    /**
     * 初始化跳到充值界面的dialog
     */
    open fun showPayDialog(content: String) {
        UIUtils.showPayDialog(contexts, content, false)
    }

    abstract fun getRootLayoutId(): Int

    /**
     * Each stream item is cast to ContentVo. Only code 0 shows the logout dialog; other codes are
     * only logged. runOnUiThread is needed because the emitting thread is not set here.
     */
    private fun result() {
        mCompositeDisposable?.add(loginOutOb
                .subscribe { it ->
                    var vo = it as ContentVo
                    Logger.e("bbbb")
                    runOnUiThread {
                        if (vo.code == 0) {
                            Logger.e("cccc")
                            showLoginOutDialog()
                        }

                    }
                })

    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the logout subscription, so it cannot show a dialog on a destroyed
        // activity.
        mCompositeDisposable?.clear()
        Tools.hintKeyBoard(this)
        hintKeyBoard()
        EventBus.getDefault().unregister(this)
        Tools.removeActivity(this)
    }

    /**
     * autologin function
     */
    open fun autoLogin() {

    }

    fun getContexts(): Context? {
        return contexts
    }

    fun setContexts(contexts: Context?) {
        this.contexts = contexts;
    }

    /**
     * This function is used to store context
     *
     * @param contexts context
     */
    open fun initContext(contexts: Context) {
        this.contexts = contexts
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the view is used. An id missing from
     * the layout gives null, and the caller then fails.
     */
    protected fun <T : View> get(resId: Int): T {
        return findViewById(resId) as T
    }

    protected fun setOnClickListener(listener: View.OnClickListener, vararg ids: Int) {
        for (id in ids) {
            get<View>(id).setOnClickListener(listener)
        }
    }

    protected fun startActivity(clz: Class<*>) {
        startActivity(clz, null)
    }

    protected fun startActivity(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 过滤Event
     */
    @Subscribe
    fun onEventMainThread(event: Any) {
        // Only Bundle events are handled. getInt returns 0 when "event_bus_code" is absent, so
        // such bundles arrive with code 0.
        if (event is Bundle) {
            val bundle = event as Bundle
            val eventCode = bundle.getInt("event_bus_code")
            onEventMainThread(eventCode, bundle)
        }
    }

    open fun onEventMainThread(eventCode: Int, bundle: Bundle) {}

    /**
     * 跳转页面
     *
     * @param cls  :跳转的Activity
     * @param bundle    :携带的参数
     * @param requestCode :请求码是什么
     */
    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent()
        intent.setClass(this, cls)
        if (bundle != null)
            intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }


    abstract fun findViewsById()

    /**
     * set listner for the view
     */
    abstract fun setOnClickListener()


    private var lastClick: Long = 0

    /**
     * Returns true and records the time only if more than 1000 ms have passed since the last
     * accepted click. Example: lastClick=5000, a call at 5800 returns false and keeps 5000; a call
     * at 6001 returns true and stores 6001. The first call always passes because lastClick starts
     * at 0.
     */
    fun fastClick(): Boolean {
        if (System.currentTimeMillis() - lastClick <= 1000) {
            return false
        }

        lastClick = System.currentTimeMillis()
        return true
    }

    fun showToast(msg: String) {
        com.lorsalin.takingtaxi.utils.T.showMine(msg)

    }

    fun statusBarwhite() {
        var color = ContextCompat.getColor(this, R.color.white)
        Eyes.setStatusBarColor(this, color);
    }

    fun statusBarGreen() {
        var color = ContextCompat.getColor(this, R.color.PrimaryGreen);
        Eyes.setStatusBarColor(this, color);
    }

    fun statusHomeBarGreen() {
        var color = ContextCompat.getColor(this, R.color.HomeBarGreen);
        Eyes.setStatusBarColor(this, color);
    }

    fun statusBarGray() {
        var color = ContextCompat.getColor(this, R.color.gray);
        Eyes.setStatusBarColor(this, color);
    }

    fun statusHomeBarGray() {
        var color = ContextCompat.getColor(this, R.color.HomeGray);
        Eyes.setStatusBarColor(this, color);
    }

    fun statusBarFullTranslucent() {
        Eyes.translucentStatusBar(this, true);
    }

    fun statusBarBlack() {
        var color = ContextCompat.getColor(this, R.color.status_bar_translucent);
        Eyes.setStatusBarColor(this, color);
    }

    /**
     * Called from onCreate for every activity. Subclasses can switch to the Eyes-based colours
     * afterwards. Dark font keeps icons readable on the white bar.
     */
    fun statusBarWhite() {

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init()
    }

    open fun initWidget() {}


    fun showProgressDialog(msg: String, isOutClick: Boolean) {
        UIUtils.showDialog(this, msg, isOutClick)
    }


    fun closeProgressDialog() {
        UIUtils.dismissDialog()
    }

    // 账号在别处登录
    fun showLoginOutDialog() {
        Logger.e("dialog ============ ");
        try {
            // The null check stops repeated logout events from stacking dialogs. The button resets
            // it, though the process is killed straight after.
            if (conflictBuilder == null) {
                conflictBuilder = AlertDialog.Builder(this)
                conflictBuilder!!.setTitle("下线通知")
                conflictBuilder!!.setMessage("同一账号已在其他设备登录")
                conflictBuilder!!.setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    conflictBuilder = null
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
                // Not cancelable, so the only way out is the button that ends the process.
                conflictBuilder!!.setCancelable(false)
                conflictBuilder!!.create().show()
            }
        } catch (e: Exception) {
            // Failures while building or showing the dialog, for example on a finishing activity,
            // are only logged.
            Logger.e("dialog ============ " + e.message);
        }

    }

    fun hintKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //拿到InputMethodManager
        val view = window.peekDecorView()
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
