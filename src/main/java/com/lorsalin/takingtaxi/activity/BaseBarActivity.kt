/*
 * Base activity that runs a fixed setup sequence in onCreate, then listens on the RxBus channel
 * registered under 2004 for a forced sign-out notice. Subclasses supply the layout id, view lookup
 * and listener wiring, and may override the login, map and widget hooks, which onCreate calls in a
 * set order. A ContentVo with code 0 shows a non-cancelable dialog whose confirm button kills the
 * app's process. The subscription is disposed in onDestroy. The remaining members are helpers for
 * status bar colors, navigation, toasts, progress dialogs and click throttling.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.gyf.barlibrary.ImmersionBar
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Eyes
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.UIUtils
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

abstract class BaseBarActivity : Activity() {
    /**
     * Also serves as a guard: it is non-null while the sign-out dialog is up, so a repeated event
     * does not stack a second dialog.
     */
    private var conflictBuilder: AlertDialog.Builder? = null
    protected lateinit var rootView: View
    /** 当前layout的id  */
    private var layoutId: Int = 0
    /**
     * Set only through initContext; showPayDialog passes it on, so it stays null unless a subclass
     * calls initContext first.
     */
    var contexts: Context? = null
    private lateinit var loginOutOb: Observable<Any>
    private var loginOutDisposable: Disposable? = null

    private fun showPayDialog(content: String) {
        UIUtils.showPayDialog(contexts, content, false)
    }

    protected var mImmersionBar: ImmersionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // autoLogin runs before the layout is inflated, so an override cannot look up views yet.
        autoLogin()
        layoutId = getRootLayoutId()
        rootView = LayoutInflater.from(this).inflate(layoutId, null)
        setContentView(rootView)
        // Views are found right after setContentView, so initMap, setOnClickListener and
        // initWidget can rely on them.
        findViewsById()
        initMap(savedInstanceState)
        setOnClickListener()

        initWidget()

        loginOutOb = RxBus.getInstance().register(2004)
        result()
    }

    private fun result() {
        Logger.e("aaaa")
        // Each event is cast to ContentVo, and only a code of 0 opens the dialog.
        loginOutDisposable = loginOutOb.subscribe(object : Consumer<Any> {
            @Throws(Exception::class)
            override fun accept(o: Any) {
                val vo = o as ContentVo
                Logger.e("bbbb")
                // runOnUiThread makes sure the dialog is created on the main thread, whatever
                // thread delivers the event.
                runOnUiThread {
                    if (vo.code ==0) {
                        Logger.e("cccc")
                        showLoginOutDialog()

                    }

                }
            }
        })
    }

    override fun onDestroy() {
        // Disposing stops events from reaching a destroyed activity, which would otherwise try to
        // show a dialog on it.
        loginOutDisposable?.dispose()
        loginOutDisposable = null
        super.onDestroy()

    }

    open fun initContext(contexts: Context) {
        this.contexts = contexts
    }

    /** 绑定布局  */
    abstract fun getRootLayoutId(): Int

    /**
     * find View
     */
    abstract fun findViewsById()

    /**
     * setListener
     */
    abstract fun setOnClickListener()

    /**
     * 初始化数据
     */
    open fun initWidget() {}

    /**
     * 初始化地图的状态
     */
    open fun initMap(savedInstanceState: Bundle?) {}

    /**
     * 登录功能
     */
    open fun autoLogin() {

    }

    protected operator fun <T : View> get(resId: Int): T {
        // Returns the view cast to the caller's type, as in get<TextView>(id). A missing id throws
        // TypeCastException instead of returning null.
        return findViewById(resId) ?: throw TypeCastException("null cannot be cast to non-null type T")
    }

    protected fun setOnClickListener(listener: View.OnClickListener, vararg ids: Int) {
        for (i in ids) {
            get<View>(i)!!.setOnClickListener(listener)
        }
    }

    protected fun startActivity(clz: Class<*>) {
        startActivity(clz, null)
    }

    protected fun startActivity(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, clz)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent()
        intent.setClass(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    private var mTimers: Timer? = null
    private var mTimerTasks: TimerTask? = null
    private var lastClickTime: Long = 0
    private var mCount = 0


    /**
     * 防止快速点击
     */
    fun fastClick(): Boolean {
        val time = System.currentTimeMillis()
        // A click is accepted only if more than 1000 ms have passed since the last accepted one,
        // and a rejected click does not move lastClickTime. Example: after a click accepted at
        // 5000, one at 5800 returns false and one at 6001 returns true.
        return if ((time - lastClickTime) > 1000) {
            lastClickTime = time
            true
        } else {
            false
        }
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 状态栏绿色
     */
    fun statusBarGreen() {
        val color = ContextCompat.getColor(this, R.color.PrimaryGreen)
        Eyes.setStatusBarColor(this, color)
    }

    /**
     * 状态栏绿色
     */
    fun statusHomeBarGreen() {
        val color = ContextCompat.getColor(this, R.color.HomeBarGreen)
        Eyes.setStatusBarColor(this, color)
    }


    /**
     * 状态栏灰色
     */
    fun statusBarGray() {
        val color = ContextCompat.getColor(this, R.color.gray)
        Eyes.setStatusBarColor(this, color)
    }


    fun statusHomeBarGray() {
        val color = ContextCompat.getColor(this, R.color.HomeGray)
        Eyes.setStatusBarColor(this, color)
    }

    /**
     * 状态栏半透明
     */
    fun statusBarFullTranslucent() {
        Eyes.translucentStatusBar(this, true)
    }


    /**
     * 状态栏黑色
     */
    fun statusBarBlack() {
        val color = ContextCompat.getColor(this, R.color.status_bar_translucent)
        Eyes.setStatusBarColor(this, color)
    }

    /**
     * 状态栏白色
     */
    fun statusBarWhite() {
        // mImmersionBar must be assigned before this is called, or the !! throws.
        mImmersionBar!!.statusBarColor(R.color.white)     //状态栏颜色，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
    }


    fun showProgressDialog(msg: String, isOutClick: Boolean) {
        //显示
        UIUtils.showDialog(this, msg, isOutClick)
    }


    fun closeProgressDialog() {
        //消失
        UIUtils.dismissDialog()
    }


    private fun startCount() {
        if (mTimers == null)
            mTimers = Timer()
        if (mTimerTasks == null) {
            // The task runs on the Timer's own thread, first after one second and then every
            // second. When mCount reaches 4 it stops itself, about four seconds after scheduling.
            mTimerTasks = object : TimerTask() {
                override fun run() {
                    mCount++
                    if (mCount == 4) {
                        stopCount()
                    }
                }
            }
        }
        if (null != mTimers && null != mTimerTasks) {
            mTimers!!.schedule(mTimerTasks, 1000, 1000)
        }
    }

    private fun stopCount() {
        if (mTimers != null) {
            // Both are nulled after cancel because a cancelled Timer cannot schedule again;
            // startCount then builds fresh ones.
            mTimers!!.cancel()
            mTimers = null
        }
        if (mTimerTasks != null) {
            mTimerTasks!!.cancel()
            mTimerTasks = null
        }
    }


    fun showLoginOutDialog() {
        Logger.e("dialog ============ ")
        try {
            if (conflictBuilder == null) {
                conflictBuilder = AlertDialog.Builder(this)
                conflictBuilder!!.setTitle("下线通知")
                conflictBuilder!!.setMessage("同一账号已在其他设备登录")
                conflictBuilder!!.setPositiveButton("确定") { dialog, which ->
                    dialog.dismiss()
                    // Killing the process ends the whole app, not just this activity.
                    conflictBuilder = null
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
                // Back presses and outside taps cannot dismiss it, so the confirm button is the
                // only way out.
                conflictBuilder!!.setCancelable(false)
                conflictBuilder!!.create().show()
            }

        } catch (e: Exception) {
            // Errors from building or showing the dialog are logged with their message instead of
            // propagating out of the UI-thread callback.
            Logger.e("dialog ============ "+e.message)
        }

    }
}
