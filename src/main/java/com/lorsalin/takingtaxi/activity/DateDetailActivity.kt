/*
 * Shows a web booking page in a WebView and, once a page whose URL contains 01zhuanche finishes
 * loading, fills its form with trip details passed in through the intent extras. initWidget reads
 * the extras, turns on JavaScript, DOM storage and geolocation, installs a chrome client that asks
 * the user before sharing location, and loads the url. MessageWebViewClient keeps links inside the
 * WebView, runs test() after matching pages finish, and records main-frame failures in
 * isPageError, which onKeyDown reads to choose between going back and closing. initWidget relies
 * on findViewsById having already assigned the lateinit views.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.support.v7.app.AlertDialog
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import org.jsoup.Jsoup

class DateDetailActivity : BaseActivity() {

    /**
     * Assigned in findViewsById; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var titleText: TextView
    /**
     * Trip values are copied from the intent extras in initWidget. Any of them is null when its
     * key is absent, and test() turns them into script text.
     */
    private var url: String? = null
    private var startTime: String? = null
    private var fromWhereLon: String? = null
    private var fromWhereLat: String? = null
    private var fromWhere: String? = null
    private var toWhereLon: String? = null
    private var toWhereLat: String? = null
    private var toWhere: String? = null
    private var tel: String? = null
    /**
     * Set only when a main-frame request fails and never cleared, so after one such failure Back
     * always closes the screen.
     */
    private var isPageError = false

    override fun findViewsById() {
        webView = this.findViewById<View>(R.id.web_view) as WebView
        titleText = this.findViewById<View>(R.id.title_text) as TextView
    }

    override fun initWidget() {
        super.initWidget()
        // extras!! throws if the activity was started with no extras at all, while a single
        // missing key only yields null.
        url = intent.extras!!.getString("url")
        startTime = intent.extras!!.getString("startTime")
        fromWhereLon = intent.extras!!.getString("fromWhereLon")
        fromWhereLat = intent.extras!!.getString("fromWhereLat")
        fromWhere = intent.extras!!.getString("fromWhere")
        toWhereLon = intent.extras!!.getString("toWhereLon")
        toWhereLat = intent.extras!!.getString("toWhereLat")
        toWhere = intent.extras!!.getString("toWhere")
        tel = intent.extras!!.getString("tel")


        val webSettings: WebSettings = webView.settings
        // 设置可以和js交互
        webSettings.javaScriptEnabled = true
        // 开启数据库存储功能
        webSettings.setDatabaseEnabled(true)
        // A private app directory, reused below as the geolocation database path.
        val cacheDirPath = this@DateDetailActivity.applicationContext.getDir("database", Context.MODE_PRIVATE).path
        // 设置地理位置功能
        webSettings.setGeolocationEnabled(true)
        webSettings.setGeolocationDatabasePath(cacheDirPath)
        webSettings.pluginState
        // 设置弹出独立窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // 设置支持DOM storage功能
        webSettings.setDomStorageEnabled(true)


        webView.setWebChromeClient(object : WebChromeClient() {

            // Shows a dialog naming the requesting origin. Allow or Deny invokes the callback with
            // that choice and retain set to false, so the answer is not remembered and a later
            // request prompts again.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                // 由用户决定是否授予该网页定位权限
                AlertDialog.Builder(this@DateDetailActivity).setMessage("$origin 请求获取您的位置")
                        .setPositiveButton("允许") { _, _ -> callback!!.invoke(origin, true, false) }
                        .setNegativeButton("拒绝") { _, _ -> callback!!.invoke(origin, false, false) }
                        .show()
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        })
        webView.webViewClient = MessageWebViewClient()
        webView.loadUrl(url)
        titleText.text = "约车"

        findViewById<View>(R.id.back_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@DateDetailActivity.finish()
            }
        })
    }

    private fun refreshHtmlContent(html: String) {
        Logger.e("网页内容 = ", html)
        webView.postDelayed(object : Runnable {
            override fun run() {
                val document = Jsoup.parse(html)
                Logger.e("haha")
                val content = document.toString()
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
            }
        }, 5000)
    }

    // 转义反斜杠、单引号和换行，避免拼进脚本字符串时破坏语句
    private fun escapeJs(value: String?): String {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s, and null becomes an empty string.
        return (value ?: "")
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
    }

    // 坐标按数字写入脚本，无法解析时写入null
    private fun jsNumber(value: String?): String {
        // For example " 113.9 " trims and parses to 113.9, while "abc", a blank string or null
        // gives the bare word null.
        return value?.trim()?.toDoubleOrNull()?.toString() ?: "null"
    }

    /**
     * Builds one script and runs it in the current page. When startTime is not "0", it writes the
     * reformatted time into #bookingDate and hides #dateinput. It then fills and disables the
     * phone and both keyword fields, sets the bookingStartPoint and bookingEndPoint globals, and
     * calls the page's getCurrentCity and checkAndQueryFee. Most element accesses are guarded by a
     * null check, so a page without that element skips the step.
     */
    private fun test() {
        val builder = StringBuffer()
        Logger.e("00000000000000000000000000 = $startTime")
        if (startTime != "0") {
            val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val sdf2 = SimpleDateFormat("yyyy/MM/dd HH:mm")
            // The time is converted from yyyy-MM-dd HH:mm to yyyy/MM/dd HH:mm. A value that does
            // not match throws ParseException, which drops both date statements, but the rest of
            // the script still runs.
            try {
                builder.append("if(document.getElementById('bookingDate')!=null){document.getElementById('bookingDate').value='${sdf2.format(sdf1.parse(startTime))}';}")
                builder.append("if(document.getElementById('dateinput')!=null){document.getElementById('dateinput').style.visibility='hidden';}")
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        // Text values are escaped for single-quoted script strings, while the coordinate globals
        // go through jsNumber so they appear as bare numbers or null.
        builder.append("if(document.getElementById('phone')!=null){document.getElementById('phone').value='${escapeJs(tel)}';}")
                .append("if(document.getElementById('phone')!=null){document.getElementById('phone').disabled = true;}")

                .append("bookingStartPointLo = ${jsNumber(fromWhereLon)};")
                .append("bookingStartPointLa = ${jsNumber(fromWhereLat)};")
                .append("if(document.getElementById('keyword')!=null){getCurrentCity('${escapeJs(fromWhereLon)}', '${escapeJs(fromWhereLat)}');}")
                .append("if(document.getElementById('keyword')!=null){document.getElementById('keyword').value = '${escapeJs(fromWhere)}';}")
                .append("$('#keyword').html('${escapeJs(fromWhere)}');")
                .append("if(document.getElementById('keyword')!=null){document.getElementById('keyword').disabled = true;}")

                .append("bookingEndPointLo = ${jsNumber(toWhereLon)};")
                .append("bookingEndPointLa = ${jsNumber(toWhereLat)};")
                .append("$('#keyword1').html('${escapeJs(toWhere)}');")
                .append("if(document.getElementById('keyword1')!=null){document.getElementById('keyword1').disabled = true;}")
                .append("if(document.getElementById('keyword1')!=null){checkAndQueryFee();}")
        // The whole builder runs as a single javascript: URL, so a statement that throws stops
        // every statement after it.
        webView.loadUrl("javascript:$builder")
    }

    override fun setOnClickListener() {}

    /**
     * Back steps through WebView history unless a main-frame error occurred. With no history, or
     * after an error, it finishes and still falls through to the base handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack() && !isPageError) {
                webView.goBack()
                return true
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_date_detail
    }

    private inner class MessageWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * The form script runs after every finished load whose URL contains 01zhuanche, so a
         * reload or redirect back to that page runs it again.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (url.contains("01zhuanche")) this@DateDetailActivity.test()
        }

        //这个方法去加载这个链接，不弹出本地应用去加载这个网址
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Failed sub-resources such as images are ignored; only a failed main page changes how
            // Back behaves.
            if (request.isForMainFrame) isPageError = true
        }
    }
}
