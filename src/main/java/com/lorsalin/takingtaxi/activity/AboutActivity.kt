/*
 * Shows the app version and offers two actions. A button asks the server, through the main
 * activity's socket manager, whether a newer version exists, and a text opens an agreement page in
 * WebViewActivity. The server's answer comes back later on the RxBus key 1302. That key is
 * registered in initWidget, subscribed to in result and unregistered in onDestroy. An error code
 * shows the content as a toast, and a success with a different latest version opens
 * VersionUpdateActivity.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.UpdateInfo

import io.reactivex.Observable

class AboutActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTitleView: TitleView
    private lateinit var btn_update: Button
    private lateinit var tv_version: TextView
    private lateinit var tv_shengming: TextView

    private lateinit var getUpdateOb: Observable<Any>

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("关于版本")
        // Registration must come before result(), which subscribes to this lateinit Observable and
        // would throw if it were still unset.
        getUpdateOb = RxBus.getInstance().register(1302)
        result()
    }

    private fun result() {
        getUpdateOb.subscribe { t: Any? ->
            val content = t as ContentUpdateInfo
            // The toast and the navigation are posted to the main thread, whatever thread the bus
            // emits on.
            runOnUiThread {
                // A nonzero code means failure, and content is then shown as text instead of being
                // cast to UpdateInfo.
                if (content.code != 0) {
                    showToast(content.content.toString())
                } else{
                    val update = content.content as UpdateInfo
                    // Only inequality is checked, not ordering, so the update screen opens even
                    // for an older server version, e.g. latest "1.2" against installed "1.3".
                    if (update.latestVersion != Tools.getVersion(this)) {
                        Logger.e("2222222222222222222222222")
                        val bundle = Bundle()
                        bundle.putSerializable("updateInfo",update)
                        startActivity(VersionUpdateActivity::class.java, bundle)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters with the same key and the same Observable that were used at registration.
        RxBus.getInstance().unRegister(1302, getUpdateOb)
    }

    override fun setOnClickListener() {
        btn_update.setOnClickListener(this)
        tv_shengming.setOnClickListener(this)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        btn_update = findViewById(R.id.btn_update)
        tv_version = findViewById(R.id.tv_version)
        tv_shengming = findViewById(R.id.tv_shengming)
        // The installed version is shown with a "V" prefix, e.g. "1.0" becomes "V1.0".
        tv_version.text = "V" + Tools.getVersion(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_update -> {
                // The server's reply is not returned here; it is handled by the 1302 subscription
                // in result().
                MainActivity2.getInstance()!!.socketManager.getUpdate(Tools.getVersion(this))
            }
            R.id.tv_shengming -> {
                val bundle = Bundle()
                bundle.putString("url","http://www.company.example/private-agreement.html")
                startActivity(WebViewActivity::class.java, bundle)
            }
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_about
    }
}
