/*
 * Takes a "tourId" from the intent and lets a logged-in user pick a destination, then starts a
 * group chat with that tour. Tapping the go row starts SearchCityActivity for request 1001, or
 * sends a user who is not logged in to LoginActivity. A non-empty "title" result is bundled with
 * the start place, city and start point read from MainActivity2.instance, and NewTeamChatActivity
 * is started for request 110. A result for 110 shows a centred custom toast. result() parses the
 * JSON that getUpdateOb emits to decide whether to open the version update screen, so getUpdateOb
 * must be assigned first.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.UpdateInfo

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 组团
 */
class ZutuanFromCodeActivity  : BaseActivity(),View.OnClickListener {

    private lateinit var mIvBack: ImageView


    private lateinit var mRlGo: RelativeLayout
    override fun getRootLayoutId(): Int {
        return R.layout.activity_zutuan_fromcode
    }

    private var tourId = ""


    override fun initWidget() {
        super.initWidget()
        // The intent must carry a "tourId" string, which is later passed to the chat screen.
        tourId = intent.getStringExtra("tourId")
    }

    private lateinit var getUpdateOb: Observable<Any>

    private fun result() {
        // The response is parsed twice: first as ContentVo to read code, then again as
        // ContentUpdateInfo to get content typed as UpdateInfo. The UI work goes through
        // runOnUiThread, so it runs on the main thread whatever thread emits.
        getUpdateOb.subscribe { result ->
            val urlInfo = GsonHelper.fromJson(result as String, ContentVo::class.java)
            runOnUiThread {
                if (urlInfo.code == 0) {
                    val mUpdateInfo =  GsonHelper.fromJson(
                        result,
                        ContentUpdateInfo::class.java
                    )
                    val info2 = mUpdateInfo.content as UpdateInfo
                    // Any version string that differs from the installed one opens the update
                    // screen, not only a newer one; an equal version does nothing.
                    if (!info2.latestVersion.equals(Tools.getVersion(this))) {
                        //更新版本
                        Logger.e("2222222222222222222222222")
                        val bundle = Bundle()
                        bundle.putSerializable("updateInfo", info2)
                        startActivity(VersionUpdateActivity::class.java, bundle)
                    }
                }else {
                    // A non-zero code shows the server's content as a toast.
                    showToast(urlInfo.content.toString())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun setOnClickListener() {
        mIvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        mRlGo.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // getInstance() must not be null here, or the !! throws.
                if (MyApplication.getInstance()!!.isLogin){
                    // 1001 is matched in onActivityResult to read the chosen destination.
                    startActivityForResult( Intent(this@ZutuanFromCodeActivity,SearchCityActivity::class.java),1001)
                }else {
                    Toast.makeText(this@ZutuanFromCodeActivity, "请先登录~！", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@ZutuanFromCodeActivity, LoginActivity::class.java))
                }
            }

        })
    }
    override fun findViewsById() {
        mIvBack = findViewById<View>(R.id.title_button_left) as ImageView
        mRlGo = findViewById<View>(R.id.rl_go) as RelativeLayout
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no data, for example when the search is backed out of, both the 1001 and the 110
        // branches are skipped.
        if (data==null)
            return
        if (requestCode==1001){
            // A missing or empty title leaves the user on this screen.
            if (!TextUtils.isEmpty(data?.getStringExtra("title")))
            {
                //创建数据
                val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val date = Date(System.currentTimeMillis())
                val bundle: Bundle = Bundle()
                bundle.putBoolean("isScan", true)
                // MainActivity2.instance must exist, or the !! throws. The start name, city and
                // start point all come from it.
                bundle.putString("start", MainActivity2.instance!!.mPoiName)
                bundle.putString("end", data.getStringExtra("title"))
                bundle.putString("time", "现在")
                bundle.putString("tourId", tourId)
                bundle.putString("city", MainActivity2.instance!!.mCity)
                bundle.putParcelable("startPoint",MainActivity2.instance!!.startPoint)
                // The end point is the "point" parcelable that SearchCityActivity returned with
                // the title.
                bundle.putParcelable("endPoint", data.getParcelableExtra("point"))
                bundle.putInt("tourType", 1)
                val intent = Intent()
                intent.setClass(this, NewTeamChatActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 110)
                finish()
            }


        }else if (requestCode==110){
            // Reached only when the 110 result carries data.
            dialogToast("对不起，您的目的地和组团的路线不匹配！")
        }


    }

    private fun dialogToast(content: String) {
        Logger.e("111111111111111111111111111111111111")
        val layout =
            View.inflate(this, R.layout.dialog_toast, null) as LinearLayout
        val tv = layout.findViewById<View>(R.id.tv_content) as TextView
        tv.text = content
        // Built with the application context and the dialog_toast layout, with the message set in
        // tv_content.
        val toast = Toast(getApplicationContext())
        // The negative y offset of 500 pixels moves the toast up from its default position.
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -500)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()


    }

}
