/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled, and keeps
 * the title bar in step with each page title the chrome client reports. Links open in the same
 * WebView. A failed main-frame load sets isPageError, and from then on both the title bar's left
 * button and the hardware back key close the screen instead of going back in history.
 * findViewsById must assign mTitleView and mWebView before initWidget or setOnClickListener runs,
 * since both are lateinit.
 */
package com.lorsalin.takingtaxi.activity

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.TitleView

class WebViewActivity : BaseActivity(){

    /**
     * 发生网页错误
     */
    private var isPageError = false
    private var mBack: ImageView? = null

    private lateinit var mTitleView:TitleView
    private lateinit var mWebView: WebView
    private var url:String? = ""

    override fun getRootLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initWidget() {
        super.initWidget()
        // getStringExtra gives null when the extra is missing, so url is nullable.
        url = intent.getStringExtra("url")
        Logger.e("地址 = "+url)
        val MyChrome =object : WebChromeClient(){
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                Logger.e("ANDROID_LAB", "TITLE=$title")
                // Called again for each page loaded, so the title bar always shows the latest
                // page's title.
                mTitleView.setTitle(title)
            }
        }
        mWebView.webChromeClient = MyChrome
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        mWebView.loadUrl(url)
        mWebView.webViewClient = MessageWebViewClient()
    }

    override fun setOnClickListener() {
        mTitleView.findViewById<View>(R.id.title_button_left).setOnClickListener {
            // After a page load error, back closes the screen instead of stepping through history.
            // isPageError is only ever set to true, so this holds for the rest of the activity's
            // life.
            if (mWebView.canGoBack() && !isPageError) { // 如果有上一个页面则返回上一个页面
                mWebView.goBack()
            } else {
                finish()
            }
        }
    }
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mWebView = findViewById<View>(R.id.web_view) as WebView
    }

    /**
     * Inner class, so it can set the enclosing activity's isPageError.
     */
    private inner class MessageWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // 当有新连接时，使用当前的 WebView
            view.loadUrl(url)
            // Returning true tells the WebView the app handled the navigation itself, so it does
            // not load the URL a second time.
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Only main-frame failures count; a failed subresource such as an image leaves back
            // navigation through history working.
            if (request.isForMainFrame) this@WebViewActivity.isPageError = true
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // When the WebView can go back, the key is consumed. Otherwise the activity finishes and
        // the key still falls through to super, as do all other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack() && !isPageError) { // 表示按返回键 时的操作
                mWebView.goBack()
                return true
            } else
                finish()
        }
        return super.onKeyDown(keyCode, event)
    }

}
