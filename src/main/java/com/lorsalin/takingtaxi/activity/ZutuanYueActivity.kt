/*
 * Lets a logged-in user set up a group ride booking: a departure time from a time popup, a maximum
 * distance from a seek bar, then a destination from SearchCityActivity. After that, it hands all
 * the trip data to NewTeamChatActivity and closes. findViewsById binds the views and creates the
 * popup, so it must run before setOnClickListener, which uses those lateinit fields. The chosen
 * time is kept in mGoOutTime, which only the popup's confirm button sets and which gates the
 * destination search. The start point and city come from the shared MainActivity2 instance.
 * result() listens on a JSON stream and opens VersionUpdateActivity when the reported latest
 * version differs from the installed one.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.SeekBarHelper
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.view.NewTimePop
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.UpdateInfo

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 组团约车
 */
class ZutuanYueActivity : BaseActivity(), View.OnClickListener  {
    private lateinit var mIvBack: ImageView
    private lateinit var mTvDateYue: TextView
    private lateinit var mTvLocAddr: TextView
    private lateinit var mRlGo: RelativeLayout
    private lateinit var mLlLayout: LinearLayout
    /**
     * Date parts captured once in initWidget and read by formatDate; mMonth holds a 1-based month.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private val mCalendar = Calendar.getInstance()
    // 时间选择器
    private lateinit var mNewTimePop: NewTimePop
    private lateinit var seekbar: SeekBar
    // 预约的出发时间 2018-09-08 15:00
    private var mGoOutTime = ""

    /**
     * Emits raw JSON strings; result() parses each one twice, first as ContentVo for the status
     * code and then as ContentUpdateInfo for the payload.
     */
    private lateinit var getUpdateOb: Observable<Any>

    override fun initWidget() {
        super.initWidget()
        // 获取当前的年月日
        mYear = mCalendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so adding 1 turns September's 8 into 9.
        mMonth = mCalendar.get(Calendar.MONTH) + 1
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH)
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY)
    }

    private fun result() {
        getUpdateOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                var cvo = GsonHelper.fromJson(o as String, ContentVo::class.java)
                // UI work is posted to the main thread because the thread the subscription
                // delivers on is not fixed here.
                runOnUiThread {
                    if (cvo.code == 0) {
                        //获取的data数据
                        val updateInfo = GsonHelper.fromJson(o as String, ContentUpdateInfo::class.java).content as UpdateInfo
                        // Any difference in version text counts as an update, so a lower
                        // latestVersion also opens the update screen.
                        if (updateInfo.latestVersion != Tools.getVersion(this@ZutuanYueActivity)) {
                            Logger.e("2222222222222222222222222")
                            val bundle = Bundle()
                            bundle.putSerializable("updateInfo", updateInfo)
                            startActivity(VersionUpdateActivity::class.java, bundle)
                        }
                    } else {
                        showToast("" + cvo.content)
                    }
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setOnClickListener() {
        mIvBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                this@ZutuanYueActivity.finish()
            }
        })
        mRlGo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // A guest is sent to LoginActivity instead. A logged-in user still needs a
                // confirmed time before the search opens.
                if (MyApplication.getInstance()!!.isLogin()) {
                    if (!TextUtils.isEmpty(mGoOutTime)) {
                        val intent = Intent(this@ZutuanYueActivity, SearchCityActivity::class.java)
                        // Request code 1001 is the only one onActivityResult acts on.
                        startActivityForResult(intent, 1001)
                    } else {
                        T.showMine("请选择预约时间");
                    }



                } else {
                    T.showMine("请先登录~！")
                    startActivity(Intent(this@ZutuanYueActivity, LoginActivity::class.java))
                }
            }
        })

        mTvDateYue.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Dims the window while the popup is up. The dismiss listener restores full
                // opacity, so cancel, confirm or an outside tap all undo the dimming.
                backgroundAlpha(0.6f)
                mNewTimePop.showPopupWindow(mLlLayout)
            }
        })
        // PopupWindow关闭事件
        mNewTimePop.setOnDismissListener(object : PopupWindow.OnDismissListener{
            override fun onDismiss() {
                backgroundAlpha(1.0f);
            }
        })

        // 时间选择器确认
        mNewTimePop.setOnclickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                when (view.getId()) {
                    R.id.cancel_text -> mNewTimePop.dismiss()
                    R.id.confirm_text -> {
                        // The label shows the popup's day, hour and minute text as given.
                        // mGoOutTime is built from StringUtils.get7Data() at the selected day
                        // index plus the first two characters of the hour and minute strings, so
                        // both strings need at least two characters.
                        val año = mNewTimePop.getDay()
                        val hora = mNewTimePop.getHour()
                        val minutos = mNewTimePop.getMinute()
                        // 中间UI显示
                        mTvDateYue.setText(año + " " + hora + ":" + minutos)
                        // 年月日字符串
                        val theDate = StringUtils.get7Data().get(mNewTimePop.getDayItem())
                        // 2018-09-08 15:00
                        mGoOutTime = theDate + " " + hora.substring(0, 2) + ":" + minutos.substring(0, 2)
                        Logger.e("mGoOutTime == " + mGoOutTime)

                        mNewTimePop.dismiss()
                    }
                }
            }

        })
    }

    /**
     * Maps a day label to a "yyyy-MM-dd " prefix with a trailing space; any label other than the
     * two checked means two days ahead. With mMonth=9 and mDay=8, "明天" gives month "09" and day
     * "09".
     */
    private fun formatDate(date: String): kotlin.String {
        if ("今天".equals(date)) {
            return mYear.toString() + "-" + timaAddZero(mMonth) + "-" + timaAddZero(mDay) + " "
        } else if ("明天".equals(date)) {
            return mYear.toString() + "-" + timaAddZero(mMonth) + "-" + timaAddZero(mDay + 1) + " "
        } else {
            return mYear.toString() + "-" + timaAddZero(mMonth) + "-" + timaAddZero(mDay + 2) + " "
        }
    }

    /**
     * Pads with a leading zero below 10: 7 becomes "07", and 12 stays "12".
     */
    fun timaAddZero(i: Int): kotlin.String {
        if (i < 10) {
            return "0" + i
        }
        return i.toString()
    }


    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    fun backgroundAlpha(bgAlpha: Float) {
        // The attributes are written back so the window applies the new alpha.
        val lp = window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        window.attributes = lp
    }



    override fun findViewsById() {
        mIvBack= findViewById <View>(R.id.title_button_left) as ImageView
        mTvDateYue= findViewById <View>(R.id.tv_date_yue) as TextView
        mTvLocAddr = findViewById<View>(R.id.tv_loc_addr) as TextView
        mRlGo = findViewById<View>(R.id.rl_go) as RelativeLayout
        mLlLayout = findViewById<View>(R.id.ll_layout) as LinearLayout

        // The start address label comes from MainActivity2's mPoiName; the !! throws if no
        // instance exists.
        mTvLocAddr.setText(MainActivity2.getInstance()!!.mPoiName)

        seekbar = findViewById<View>(R.id.seekbar) as SeekBar
        // The helper draws the value with a "米" suffix on a background image above the thumb. The
        // raw progress is later sent as maxDistance.
        val seek = SeekBarHelper()
        seek.setSeekbar(seekbar)
                .setTextSize(12f)
                .setTextFlavor(null, "米")
                .setBackground(R.mipmap.huakuai_bg, 200f, 158f)
                .execute()



        // Created here so setOnClickListener can attach the dismiss and button listeners to it.
        mNewTimePop = NewTimePop(this)
    }

    override fun onClick(v: View) {
        // Empty on purpose; each view gets its own listener in setOnClickListener.
        when (v.getId()) {

        }
    }

    // 选择完目的地，确定时回调这里
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A search closed without a result delivers null data, so nothing happens. resultCode
        // itself is never checked.
        if (data == null) {
            return
        }

        if (requestCode == 1001) {
            // The destination title is required; without it the user simply stays on this screen.
            if (TextUtils.isEmpty(data!!.getStringExtra("title"))) {
                return
            }
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val nowDate = Date(System.currentTimeMillis())

            val bundle = Bundle()
            bundle.putString("start", MainActivity2.getInstance()!!.mPoiName)
            // 结束点名称
            bundle.putString("end", data!!.getStringExtra("title"))
            // 当前业务就是组团预约所以在这里传值
            bundle.putString("time", "现在")
            // 预约出发时间
            bundle.putString("goOutTime", mGoOutTime)
            // 起始点的城市
            bundle.putString("city", MainActivity2.getInstance()!!.mCity)
            // 起始点定位信息
            bundle.putParcelable("startPoint", MainActivity2.getInstance()!!.startPoint)
            // 结束点位置信息
            bundle.putParcelable("endPoint", data!!.getParcelableExtra("point"))
            bundle.putInt("tourType", 0)
            bundle.putInt("type", 1)

            // The distance is the seek bar's progress at the moment the destination comes back,
            // not when the time was picked.
            bundle.putInt("maxDistance", seekbar.getProgress())

            val intent = Intent()
            intent.setClass(this, NewTeamChatActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

            // Finishing removes this screen, so going back from the chat screen skips it.
            finish()
        }
    }


    override fun getRootLayoutId(): Int {
        return R.layout.activity_zutuan_yue
    }
}
