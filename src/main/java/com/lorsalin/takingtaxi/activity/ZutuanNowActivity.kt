/*
 * Runs the "start a group ride now" screen. It shows the current start place held by MainActivity2
 * and a seekbar for the maximum distance. When a logged-in user taps go, it opens
 * SearchCityActivity to pick a destination. The returned destination, the start data and the
 * seekbar value are packed into one Bundle that opens NewTeamChatActivity, and then this screen
 * closes. findViewsById must assign the lateinit views before setOnClickListener or
 * onActivityResult touch them, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.SeekBarHelper
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.UpdateInfo

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.Date

class ZutuanNowActivity : BaseActivity(), View.OnClickListener {

    override fun initWidget() {
        super.initWidget()
    }

    private fun result() {
        // Each emitted value is parsed once as ContentVo only to read its code. On code 0 it is
        // parsed again as ContentUpdateInfo to reach the UpdateInfo payload. Any other code shows
        // the content as a toast.
        getUpdateOb.subscribe { t ->
            var response = GsonHelper.fromJson(t as String, ContentVo::class.java)

            // Toasts and starting an activity are UI work, so they are posted to the main thread
            // whatever thread the subscriber runs on.
            runOnUiThread {
                if (response.code == 0) {
                    var response = GsonHelper.fromJson(t, ContentUpdateInfo::class.java)
                    val content = response.content as UpdateInfo
                    var latestVersion = content.latestVersion
                    // Any difference from the installed version opens the update screen, not only
                    // a newer one.
                    if (latestVersion != Tools.getVersion(this)) {
                        Logger.e("2222222222222222222222222")
                        val bundle = Bundle()
                        bundle.putSerializable("updateInfo", content)
                        startActivity(VersionUpdateActivity::class.java,bundle)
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

        // Leaving this screen also hides the soft keyboard.
        mIvBack.setOnClickListener {
            finish()
            hintKeyBoard()


        }

        mRlGo.setOnClickListener {
            // The !! throws if the application instance is null. A guest gets a login prompt toast
            // and is sent to LoginActivity instead of the destination search.
            if (MyApplication.getInstance()!!.isLogin) {
                // Request code 1001 is the only one onActivityResult acts on.
                startActivityForResult(
                    Intent(
                        this@ZutuanNowActivity,
                        SearchCityActivity::class.java
                    ), 1001
                )
            } else {
                T.showMine("请先登录~！")
                startActivity(Intent(this@ZutuanNowActivity, LoginActivity::class.java))
            }
        }

    }


    private lateinit var mIvBack: ImageView
    private lateinit var mTvLocAddr: TextView
    private lateinit var mRlGo: RelativeLayout
    private lateinit var seekbar: SeekBar

    override fun findViewsById() {
        mIvBack = findViewById<View>(R.id.title_button_left) as ImageView
        mTvLocAddr = findViewById<View>(R.id.tv_loc_addr) as TextView
        mRlGo = findViewById<View>(R.id.rl_go) as RelativeLayout
        // The start label depends on MainActivity2 still holding an instance, and the !! throws if
        // it does not.
        mTvLocAddr.text = MainActivity2.getInstance()!!.mPoiName
        seekbar = findViewById<View>(R.id.seekbar) as SeekBar
        // Styles the distance seekbar with 12f text, a "米" suffix and the mipmap background at
        // 200F by 158F. Its progress later becomes maxDistance.
        val helper = SeekBarHelper()
        helper.setSeekbar(seekbar)
            .setTextSize(12f)
            .setTextFlavor(null, "米")
            .setBackground(R.mipmap.huakuai_bg, 200F,158F)
            .execute()
    }


    override fun getRootLayoutId(): Int {
        return R.layout.activity_zutuan_now
    }

    override fun onClick(v: View) {
        when (v.id) {
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No result Intent, for example after backing out of the search, leaves this screen as it
        // is.
        if (data == null) return
        if (requestCode == 1001) {
            // A result without a destination title is ignored, so the chat screen never opens
            // without an end name.
            if (TextUtils.isEmpty(data.getStringExtra("title"))) return
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            var date = Date(System.currentTimeMillis());
            val bundle = Bundle()
            // Start place, city and start point come from MainActivity2. End name and point come
            // from the search result. time is always the literal "现在".
            bundle.putString("start", MainActivity2.getInstance()!!.mPoiName)
            bundle.putString("end", data.getStringExtra("title"))
            bundle.putString("time", "现在")
            bundle.putString("city", MainActivity2.getInstance()!!.mCity)
            bundle.putParcelable("startPoint", MainActivity2.getInstance()!!.startPoint)
            bundle.putParcelable("endPoint", data.getParcelableExtra("point"))
            // tourType 0 and type 0 mark this immediate flow. ZutuanScanCodeActivity sends 1 and 2
            // instead.
            bundle.putInt("tourType", 0)
            bundle.putInt("type", 0)
            // The raw seekbar progress is passed with no unit conversion.
            bundle.putInt("maxDistance", seekbar.progress)
            val intent = Intent()
            intent.setClass(this@ZutuanNowActivity, NewTeamChatActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            // Finishing removes this screen, so going back from the chat does not return here.
            finish()
        }
    }
}
