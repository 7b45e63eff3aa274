/*
 * Runs the group-ride setup screen of the scan flow. It shows the current start place from
 * MainActivity2. When a logged-in user taps go, it opens SearchCityActivity for a destination. The
 * chosen title and point plus the start data are sent to NewTeamChatActivity with an isScan flag,
 * and then this screen finishes. The views are lateinit, so findViewsById has to run before the
 * click listeners or onActivityResult use them.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.UpdateInfo

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Works like ZutuanNowActivity but has no distance seekbar and sends different tourType and type
 * values.
 */
class ZutuanScanCodeActivity : BaseActivity(), View.OnClickListener {

    override fun initWidget() {
        super.initWidget()
    }

    @SuppressLint("CheckResult")
    private fun result() {
        // The response is parsed as ContentVo for its code. Code 0 reparses it as
        // ContentUpdateInfo and compares latestVersion with the installed version. Other codes
        // show the content text as a toast.
        getUpdateOb.subscribe { t ->
            var response = GsonHelper.fromJson(t as String, ContentVo::class.java)
            // The toast and the activity start must run on the main thread.
            runOnUiThread {
                if (response.code == 0) {
                    var response = GsonHelper.fromJson(t, ContentUpdateInfo::class.java)
                    val content = response.content as UpdateInfo
                    var latestVersion = content.latestVersion
                    // Any mismatch, older or newer, opens VersionUpdateActivity with the
                    // UpdateInfo under "updateInfo".
                    if (latestVersion != Tools.getVersion(this)) {
                        Logger.e("2222222222222222222222222")
                        val bundle = Bundle()
                        bundle.putSerializable("updateInfo", content)
                        startActivity(VersionUpdateActivity::class.java, bundle)
                    }
                } else {
                    showToast(response.content.toString())
                }
            }
        }
    }

    private lateinit var getUpdateOb: Observable<Any>

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setOnClickListener() {

        // Back only finishes the screen and does not hide the keyboard.
        mIvBack.setOnClickListener {
            finish()

        }

        mRlGo.setOnClickListener {
            // A null application instance makes the !! throw. Guests get a login prompt and go to
            // LoginActivity instead of the search.
            if (MyApplication.getInstance()!!.isLogin){
                // The result comes back through onActivityResult under request code 1001.
                startActivityForResult(Intent(this@ZutuanScanCodeActivity, SearchCityActivity::class.java),1001)
            }else{
                T.showMine("请先登录~！")
                startActivity(Intent(this@ZutuanScanCodeActivity,LoginActivity::class.java))
            }
        }

    }

    private lateinit var mIvBack: ImageView
    private lateinit var mTvLocAddr: TextView
    private lateinit var mRlGo: RelativeLayout

    override fun findViewsById() {
        mIvBack = findViewById<View>(R.id.title_button_left) as ImageView
        mTvLocAddr = findViewById<View>(R.id.tv_loc_addr) as TextView
        mRlGo = findViewById<View>(R.id.rl_go) as RelativeLayout
        // The start label reads MainActivity2's current place, and the !! throws if there is no
        // instance.
        mTvLocAddr.text = MainActivity2.getInstance()!!.mPoiName
    }


    override fun getRootLayoutId(): Int {
        return R.layout.activity_zutuan_scancode
    }

    override fun onClick(v: View) {
        when (v.id) {
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent, as when the search is left without a choice, makes no change.
        if (data == null)
            return
        if (requestCode == 1001) {
            // Without a destination title nothing is started and the screen stays open.
            if (TextUtils.isEmpty(data.getStringExtra("title")))
                return
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            var date = Date(System.currentTimeMillis());
            val bundle = Bundle()
            // isScan true lets NewTeamChatActivity tell this flow apart from the immediate one,
            // which never sets the key.
            bundle.putBoolean("isScan",true)
            bundle.putString("start", MainActivity2.getInstance()!!.mPoiName)
            bundle.putString("end", data.getStringExtra("title"))
            bundle.putString("time", "现在")
            bundle.putString("city", MainActivity2.getInstance()!!.mCity)
            bundle.putParcelable("startPoint", MainActivity2.getInstance()!!.startPoint)
            bundle.putParcelable("endPoint", data.getParcelableExtra("point"))
            // tourType 1 and type 2 identify the scan flow. No maxDistance is sent because this
            // screen has no seekbar.
            bundle.putInt("tourType", 1)
            bundle.putInt("type", 2)
            val intent = Intent()
            intent.setClass(this@ZutuanScanCodeActivity, NewTeamChatActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            // The screen finishes after starting the chat, so back skips it.
            finish()
        }
    }
}
