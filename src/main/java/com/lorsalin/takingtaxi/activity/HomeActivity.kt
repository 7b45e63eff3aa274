/*
 * Runs the home screen of a ride-sharing flow and turns a start point, a departure time and a
 * destination into a TeamChatActivity2 launch. findViewsById must run before setOnClickListener
 * and initWidget, because both of those use the lateinit views and mDrawerList that it binds.
 * initWidget requests permissions, starts a one-shot CPMapClient fix and builds the ListView
 * drawer, with a profile header and four Nav rows routed through selectItem. The start text and
 * startPoint, mTimeText and mGoOutTime, and the destination result from SearchCityActivity all
 * meet in onActivityResult. onResume redraws the header and wallet row from
 * SharedPreferencesHelper according to the MyApplication login flag.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.ViewDragHelper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MyAdapter
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.view.SlidingMenu
import com.lorsalin.takingtaxi.view.TimePopWindow
import com.lorsalin.takingtaxi.view.WheelDialog
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.Nav
import com.lorsalin.takingtaxi.vo.UpdateInfo
import com.showame.setting.utils.SharedPreferencesHelper
import com.wx.wheelview.widget.WheelView
import io.reactivex.Observable
import java.util.Calendar

class HomeActivity : BaseActivity(), View.OnClickListener {

    private var autoLoginOb: Observable<Any>? = null
    /**
     * RxBus stream under code 1302, registered in initWidget and unregistered in onDestroy;
     * updateResult casts each event to ContentUpdateInfo.
     */
    private lateinit var getUpdateOb: Observable<Any>
    /**
     * RxBus stream under code 2004; result casts each event to ContentVo and keeps the
     * subscription in mCompositeDisposable.
     */
    private lateinit var loginOutOb: Observable<Any>

    private lateinit var mIvNav: ImageView
    /**
     * Nullable and bound in findViewsById; initWidget dereferences it with !!, so it must be bound
     * first, while setBalance null-checks it.
     */
    private var mDrawerList: ListView? = null

    /**
     * Toggled open or closed by taps on home_nav in onClick.
     */
    lateinit private var mSm: SlidingMenu
    lateinit private var mViewPhoto: ImageView
    lateinit private var mViewDepartSite: RelativeLayout
    lateinit private var mViewDepartTime: RelativeLayout
    lateinit private var mViewTargetSite: RelativeLayout
    lateinit private var mViewHelp: ImageView
    lateinit private var mViewNickname: TextView
    lateinit private var mHeadQrcode: ImageView
    lateinit private var mViewLikes: TextView
    lateinit private var mViewSignature: TextView
    lateinit private var mRlLikes: RelativeLayout

    /**
     * Shows the chosen departure time, or the "现在" label when the user picks now.
     */
    lateinit private var mTimeText: TextView
    /**
     * Destination label; reset to "请选择" on every resume and after any time change, so a
     * destination always follows the time choice.
     */
    lateinit private var mEndText: TextView
    /**
     * Start address: filled by a location fix or a 1002 result; the "未知" text makes the
     * destination click ask for permissions again.
     */
    lateinit private var mStartText: TextView
    /**
     * Set true only by a successful fix and back to false on failure; initWidget starts location
     * only while it is false.
     */
    private var getAddress = false
    /**
     * POI name of the last fix; a 1002 result without a title falls back to it.
     */
    private var mAddress = ""
    /**
     * Lateinit, so it must be set by a fix or a 1002 result before a 1001 result is handled, or
     * reading it throws.
     */
    lateinit private var startPoint: LatLng
    /**
     * Empty means leave now; otherwise "year-month-day HH:mm" built in onClick.
     */
    private var mGoOutTime = ""
    /**
     * Tracks drawer state for the listener in setDrawerRightEdgeSize, so openDrawer is called only
     * once per slide.
     */
    private var isOpen: Boolean = false

    /**
     * Created with the activity; initWidget copies its fields once, so "today" below is the day
     * the widget was set up, not the day the time is picked.
     */
    private val mCalendar = Calendar.getInstance()

    private var mYear: Int = 0
    /**
     * Holds a 1-based month (Calendar.MONTH + 1); shiftedDate subtracts 1 again before handing it
     * back to Calendar.
     */
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    private lateinit var timePopWindow: TimePopWindow

    lateinit private var rl_bg: RelativeLayout


    override fun getRootLayoutId(): Int {
        return R.layout.activity_home_new
    }

    private var commonWheelView: WheelView<*>? = null
    override fun initWidget() {

        Logger.e("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa")
        // Registration must come before updateResult and result, since both subscribe to these
        // lateinit streams.
        loginOutOb = RxBus.getInstance().register(2004)
        getUpdateOb = RxBus.getInstance().register(1302)
        updateResult()
        result()
        // Asks for missing permissions first; location below still runs at once, and it is retried
        // from onRequestPermissionsResult if coarse location is granted.
        getPersimmions()
        timePopWindow = TimePopWindow(this)


        // Adapter order: wallet, route, share, settings. With the header added, the ListView
        // positions become header 0, wallet 1, route 2, share 3 and settings 4, which is what
        // selectItem switches on.
        val mDrawerItems = arrayListOf(
                Nav().apply {
                    text = "钱包"
                    rid = R.mipmap.money
                },
                Nav().apply {
                    text = "行程"
                    rid = R.mipmap.route
                },
                Nav().apply {
                    text = "分享"
                    rid = R.mipmap.share
                },

                Nav().apply {
                    text = "设置"
                    rid = R.mipmap.set
                }
        )
        // The header is inflated without a parent and must be added before setAdapter below, since
        // ListView before KitKat only accepts header views before an adapter is set.
        val head = LayoutInflater.from(this).inflate(R.layout.nav_left_head, null)
        mViewNickname = head.findViewById(R.id.head_nickname) as TextView
        mViewLikes = head.findViewById(R.id.head_likes) as TextView
        mViewSignature = head.findViewById(R.id.head_signature) as TextView
        mRlLikes = head.findViewById(R.id.rl_likes) as RelativeLayout
        mViewPhoto = head.findViewById(R.id.head_photo) as ImageView
        mHeadQrcode = head.findViewById(R.id.head_qr_code) as ImageView
        mDrawerList!!.addHeaderView(head)
        Logger.e("sssssssssssssssssssssss")
        if (!getAddress) {
            Logger.e("gggggggggggggggggggggggggggg")
            location()
        }


        // which is the adapter index, which excludes the header, so 0 is the wallet row. An empty
        // balance is replaced by "0.0" and written back into balance, so the row reads "¥0.0".
        val adapter = object : MyAdapter<Nav>(mDrawerItems, R.layout.home_item) {
            override fun bindView(which: Int, helper: ViewHolder, item: Nav) {
                if (which == 0) {
                    helper.setVisibility(R.id.home_item_wallet, View.VISIBLE)
                    if (TextUtils.isEmpty(balance)) {
                        balance = "0.0"
                    }
                    helper.setText(R.id.home_item_wallet, "¥" + balance)
                }
                helper.setText(R.id.home_item_name, item.text)
                helper.setImageResource(R.id.home_item_icon, item.rid)

            }
        }
        mDrawerList!!.setAdapter(adapter)

        mYear = mCalendar.get(Calendar.YEAR)
        // Example: a Calendar.MONTH of 11 is stored as 12.
        mMonth = mCalendar.get(Calendar.MONTH) + 1
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH)
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY)
        mMinute = mCalendar.get(Calendar.MINUTE)
        mDrawerList!!.onItemClickListener = DrawerItemClickListener()
        // Runs FaceConversionUtil's getFileText off the main thread so widget setup is not held
        // up.
        Thread {
            FaceConversionUtil.getInstace().getFileText(application)
        }.start()
    }


    /**
     * Handles events on the UI thread; it compares latestVersion with Tools.getVersion only when
     * the event code is 0.
     */
    private fun updateResult() {
        getUpdateOb.subscribe { any ->
            val info = any as ContentUpdateInfo
            runOnUiThread {
                info.apply {
                    if (code == 0) {
                        val content = this.content as UpdateInfo
                        if (content.latestVersion != Tools.getVersion(this@HomeActivity)) {
                            Bundle().apply { putSerializable("updateInfo", content) }
                        }
                    }
                }

            }
        }
    }

    /**
     * A ContentVo with code 0 opens showLoginOutDialog on the UI thread; any other code is
     * ignored.
     */
    private fun result() {
        mCompositeDisposable?.add(loginOutOb.subscribe { any ->
            val vo = any as ContentVo
            runOnUiThread {
                if (vo.code == 0) {
                    showLoginOutDialog()
                }
            }
        })
    }

    /**
     * Pads values below 10 with a leading zero: 5 gives "05" and 12 gives "12".
     */
    private fun addZero(date: Int): String {
        return if (date < 10) {
            "0$date"
        } else {
            date.toString() + ""
        }
    }

    /**
     * Each call creates its own CPMapClient and stops it after the first success or failure, so it
     * takes a single fix rather than tracking.
     */
    private fun location() {
        val mapClient = CPMapClient(this)
        mapClient.setInterval(0)
        mapClient.start(object : CPMapClient.OnRequestLocation {
            override fun onLocationSuccess(aMapLocation: AMapLocation) {
                getAddress = true
                // The POI name becomes both the start text and the fallback address for 1002
                // results.
                mAddress = aMapLocation.poiName
                Logger.e("地址 = $mAddress")
                mStartText.setText(mAddress)
                startPoint = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                mapClient.stop()
            }

            override fun onLocationFailure(errorInfo: String) {
                Logger.e("定位失败 = $errorInfo")
                getAddress = false
                mapClient.stop()
            }
        })
    }


    private var permissionInfo: String? = null

    /**
     * 开始提交请求权限
     */
    protected fun getPersimmions() {
        // Runtime permissions exist only from API 23. Every permission that addPermission finds
        // missing is sent in one batch under request code 127.
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = ArrayList<String>()
            if (addPermission(permissions, Manifest.permission.CAMERA)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }

            if (addPermission(permissions, Manifest.permission.RECORD_AUDIO)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }

            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), SDK_PERMISSION_REQUEST)
            }
        }
    }

    @TargetApi(23)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        if (checkSelfPermission(permission) !== PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission)
                return true
            } else {
                permissionsList.add(permission)
                return false
            }
        } else {
            return true
        }
    }

    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == SDK_PERMISSION_REQUEST) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val perms = HashMap<String, Int>()
            // Initial
            perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED
            // Fill with results
            for (i in permissions.indices) {
                perms[permissions[i]] = grantResults[i]
            }
            // Check for ACCESS_COARSE_LOCATION
            if (perms[Manifest.permission.ACCESS_COARSE_LOCATION] !== PackageManager.PERMISSION_GRANTED) {
                // Permission Denied
                T.showMine("禁用定位权限将导致获取位置功能无法使用！")
            } else {
                location()
            }
            if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] !== PackageManager.PERMISSION_GRANTED) {
                CAN_WRITE_EXTERNAL_STORAGE = false
                T.showMine("禁用图片权限将导致发送图片功能无法使用！")
            }
            if (perms[Manifest.permission.RECORD_AUDIO] !== PackageManager.PERMISSION_GRANTED) {
                CAN_RECORD_AUDIO = false
                T.showMine("禁用录制音频权限将导致语音功能无法使用！")
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private val SDK_PERMISSION_REQUEST = 127
    private var CAN_WRITE_EXTERNAL_STORAGE = true
    private var CAN_RECORD_AUDIO = true

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * A stored "tourId" triggers the jump to TeamChatActivity2 before the header is refreshed, so
     * the refresh still runs underneath it.
     */
    override fun onResume() {
        super.onResume()
        mEndText.setText("请选择")
        // While a "tourId" is stored, every resume jumps straight to TeamChatActivity2.
        if (!TextUtils.isEmpty(SharedPreferencesHelper.getString(this, "tourId"))) {
            startActivity(TeamChatActivity2::class.java)
        }

        if (MyApplication.getInstance()!!.isLogin) {
            // Profile fields come from SharedPreferencesHelper; balance is refreshed here before
            // setBalance redraws the wallet row.
            val userId = SharedPreferencesHelper.getInt(this, "userId")
            val nickname = SharedPreferencesHelper.getString(this, "nickname")
            val signature = SharedPreferencesHelper.getString(this, "signature")
            balance = SharedPreferencesHelper.getString(this, "balance")
            val likes = SharedPreferencesHelper.getInt(this, "likes")

            if (MyApplication.getInstance()!!.isLogin) {
                val photo = userId
                // The avatar is loaded through GlideUtils using userId, with main_head_bg as the
                // placeholder.
                GlideUtils.loadTranSmallPic(this, photo, R.mipmap.main_head_bg, mViewPhoto)
                mViewNickname.text = nickname
                mRlLikes.visibility = View.VISIBLE
                mViewSignature.visibility = View.VISIBLE
                mViewLikes.text = likes.toString() + ""
                Logger.e("signature = $signature")
                Logger.e("balance = $balance")
                if (!TextUtils.isEmpty(signature)) {
                    mViewSignature.text = signature
                } else {
                    mViewSignature.text = "这家伙很懒，什么都没写"
                }
            }
            setBalance()
        } else {
            // Logged-out state: default avatar, "未登录" as the nickname, and the likes and signature
            // views hidden.
            val photo = R.mipmap.main_head_bg
            Glide.with(this).load(photo).into(mViewPhoto)
            mViewNickname.text = "未登录"
            mRlLikes.visibility = View.GONE
            mViewSignature.visibility = View.GONE

        }
    }








    /**
     * which is the raw ListView position, header included. The header (0), wallet (1) and route
     * (2) need a login, and without one they lead to LoginActivity. Share (3) and settings (4) do
     * not need a login.
     */
    private fun selectItem(which: Int) {
        when (which) {
            0//个人信息
            -> {
                if (MyApplication.getInstance()!!.isLogin) {
                    startActivity(MeActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            1//钱包
            -> {
                if (MyApplication.getInstance()!!.isLogin) {
                    startActivity(WalletActivity::class.java)
                } else {
                    T.showMine("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }
            }
            2//行程
            -> {
                if (MyApplication.getInstance()!!.isLogin) {
                    startActivity(TourActivity::class.java)
                } else {
                    T.showMine("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }
            }
            3//分享
            -> showShare()
            4//设置
            -> startActivity(SettingActivity::class.java)
        }
    }

    inner class DrawerItemClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // Passes the position through unchanged, so the header offset is handled in
            // selectItem.
            selectItem(position)
        }

    }

    /**
     * Builds an OnekeyShare with a title, text, image and links; all three callbacks are empty, so
     * the share outcome is not acted on.
     */
    private fun showShare() {
        val oks = OnekeyShare()
        oks.setTitle(getString(R.string.share))
        oks.setTitleUrl("http://www.rideshare.example/wshare.html")
        oks.text = "共享打车，新一代的拼车应用。可以线上约车也可以路边拦车，车辆类型不限，包括出租车、快车、专车、顺风车、共享汽车等"
        oks.setImageUrl("http://media.rideshare.example/taxiplus.png")
        oks.setUrl("http://www.rideshare.example/wshare.html")
        oks.site = getString(R.string.app_name)
        oks.siteUrl = "http://www.rideshare.example/wshare.html"


        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {}

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {}

            override fun onCancel(platform: Platform, i: Int) {}
        })
        oks.show(this)
    }

    /**
     * All views send clicks to onClick, which dispatches on view id, so findViewsById must have
     * bound them first.
     */
    override fun setOnClickListener() {
        mIvNav.setOnClickListener(this)
        rl_bg.setOnClickListener(this)

        mViewDepartTime.setOnClickListener(this)
        mViewDepartSite.setOnClickListener(this)
        mViewTargetSite.setOnClickListener(this)
        mViewHelp.setOnClickListener(this)

    }

    override fun findViewsById() {
        mIvNav = findViewById(R.id.home_nav) as ImageView
        rl_bg = findViewById(R.id.rl_bg) as RelativeLayout
        mSm = findViewById(R.id.sliding_menu) as SlidingMenu
        mDrawerList = findViewById(R.id.left_drawer) as ListView

        // Fields and ids are crossed: mViewDepartTime holds home_target_site, mViewDepartSite
        // holds home_depart_time and mViewTargetSite holds home_depart_site. onClick switches on
        // ids, so behaviour follows the id and not the field name; home_depart_site has no branch
        // there.
        mViewDepartTime = findViewById(R.id.home_target_site) as RelativeLayout
        mViewDepartSite = findViewById(R.id.home_depart_time) as RelativeLayout
        mViewTargetSite = findViewById(R.id.home_depart_site) as RelativeLayout
        mViewHelp = findViewById(R.id.home_help) as ImageView

        mStartText = findViewById(R.id.start_text) as TextView
        mEndText = findViewById(R.id.end_text) as TextView
        mTimeText = findViewById(R.id.time_text) as TextView

    }

    /**
     * getChildAt counts only visible children, so index 1 is the wallet row only while the list is
     * scrolled to the top. If the row is not laid out yet, nothing happens here and bindView fills
     * it in when it binds.
     */
    fun setBalance() {
        Logger.e("-------------- $balance")
        if (MyApplication.getInstance()!!.isLogin) {
            if (mDrawerList != null) {
                // 位置0为头部，1为钱包项
                val view = mDrawerList!!.getChildAt(1)
                if (view != null) {
                    view.findViewById<View>(R.id.home_item_wallet).visibility = View.VISIBLE
                    if (TextUtils.isEmpty(balance)) {
                        Logger.e("xxxxxxxxxxxxxxxxxxx $balance")
                        (view.findViewById(R.id.home_item_wallet) as TextView).text = "¥0.0"
                    } else {
                        (view.findViewById(R.id.home_item_wallet) as TextView).text = "¥" + balance
                    }
                }
            }
        } else {
            if (mDrawerList != null) {
                val view = mDrawerList!!.getChildAt(1)
                if (view != null) {
                    view.findViewById<View>(R.id.home_item_wallet).visibility = View.GONE
                }
            }

        }
    }

    /**
     * Written by onResume from preferences and defaulted to "0.0" by bindView when empty.
     */
    var balance: String? = ""

    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_nav -> mSm.toggleMenu()
            R.id.home_depart_time -> {
                // The popup is anchored to title_layout, and its listener is set again each time
                // it opens.
                timePopWindow.showPopupWindow(findViewById(R.id.title_layout))
                timePopWindow.setOnclickListener(View.OnClickListener { v ->
                    timePopWindow.dismiss()
                    if (v.id == R.id.confirm_text) {
                        timePopWindow.dismiss()
                        // The first two characters of the hour and minute texts are kept. With the
                        // day "今天", hour text starting "09" and minute text starting "30", this
                        // gives "year-month-day 09:30", with month and day not zero-padded.
                        mGoOutTime = formatDate(timePopWindow.day) + timePopWindow.hour.substring(0, 2) + ":" + timePopWindow.minute.substring(0, 2)
                        mTimeText.text = mGoOutTime
                        mEndText.text = "请选择"
                    }
                    if (v.id == R.id.tv_now) {
                        mGoOutTime = ""
                        mTimeText.text = "现在"
                        mEndText.text = "请选择"
                    }
                })
            }
            // Needs a login. Start text "未知" means no location yet, so permissions are requested
            // again instead of opening the search with request code 1001.
            R.id.home_target_site -> {
                if (MyApplication.getInstance()!!.isLogin) {
                    if (mStartText.text == "未知") {
                        T.showMine("需要GPS定位权限，请您授权")
                        getPersimmions()
                    } else {
                        startActivityForResult(SearchCityActivity::class.java, null, 1001)
                    }
                } else {
                    T.showMine("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.home_help -> startActivity(HelpMainActivity::class.java)
            else -> {
            }
        }
    }

    private val REQUEST_CODE = 100


    /**
     * Rebuilds the init-time date (month back to 0-based) and lets Calendar.add handle rollover.
     * From month 12, day 31, adding 2 days gives month 1, day 2 of the next year. The result ends
     * with a space, ready for the time to be appended.
     */
    private fun shiftedDate(days: Int): String {
        val c = Calendar.getInstance()
        c.set(mYear, mMonth - 1, mDay)
        c.add(Calendar.DAY_OF_MONTH, days)
        return c.get(Calendar.YEAR).toString() + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " "
    }

    /**
     * "今天" uses the snapshot date, "明天" adds one day, and any other label, whatever it is, is
     * treated as two days ahead.
     */
    private fun formatDate(date: String): String {
        if ("今天" == date) {
            return mYear.toString() + "-" + mMonth + "-" + mDay + " "
        } else if ("明天" == date) {
            return shiftedDate(1)
        } else {
            return shiftedDate(2)
        }
    }

    private fun setTimePicker() {
        val dialog = WheelDialog(this)
        dialog.show()
    }

    /**
     * Destroying this activity clears the login flag in MyApplication, and only the 1302 stream is
     * unregistered here.
     */
    override fun onDestroy() {
        super.onDestroy()
        MyApplication.getInstance()!!.isLogin = false
        RxBus.getInstance().unRegister(1302, getUpdateOb)
    }

    private var childWheelView: WheelView<*>? = null
    private var mainWheelView: WheelView<*>? = null
    private var subWheelView: WheelView<*>? = null
    private var myWheelView: WheelView<*>? = null
    private var simpleWheelView: WheelView<*>? = null

    /**
     * A null Intent ends handling whatever the request or result code. Request 1001 needs both
     * startPoint set and MainActivity2.getInstance() non-null, because of the lateinit and the !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            1001 -> {
                val name = data.getStringExtra("title")
                if (name != null) {
                    mEndText.text = name
                    val bundle = Bundle()
                    bundle.putString("start", mStartText.text.toString())
                    bundle.putString("end", name)
                    bundle.putString("time", mTimeText.text.toString())
                    bundle.putString("goOutTime", mGoOutTime)
                    bundle.putString("city", MainActivity2.getInstance()!!.mCity)
                    bundle.putParcelable("startPoint", startPoint)
                    bundle.putParcelable("endPoint", data.getParcelableExtra("point"))
                    // Start, destination, displayed time, raw departure time, city and both points
                    // go to TeamChatActivity2 together.
                    startActivity(TeamChatActivity2::class.java, bundle)
                }
            }

            1002 -> {
                // A missing title falls back to the last located address, and a missing point
                // keeps the previous startPoint.
                mStartText.text = data.getStringExtra("title") ?: mAddress
                val point = data.getParcelableExtra<LatLng>("point")
                if (point != null) {
                    startPoint = point
                }
            }
        }
    }

    /**
     * 设置SlideMenu抽屉栏DrawerLayout的边缘滑动范围
     */
    fun setDrawerRightEdgeSize(drawerLayout: DrawerLayout) {
        try {
            // Reaches through reflection into DrawerLayout's private mLeftDragger and then
            // ViewDragHelper's mEdgeSize. If either field is missing, the exception is caught and
            // printed, and the listener below is still attached.
            val field = drawerLayout.javaClass.getDeclaredField("mLeftDragger")
            field.isAccessible = true
            val mLeftDragger = field.get(drawerLayout) as ViewDragHelper

            val mEdgeSizeField = mLeftDragger.javaClass.getDeclaredField("mEdgeSize")
            mEdgeSizeField.isAccessible = true
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)

            //设置drawerLayout边界区域扩大为屏幕的百分之60
            mEdgeSizeField.setInt(mLeftDragger, (metrics.widthPixels * 0.6).toInt())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(arg0: Int) {
                Log.i("drawer", "drawer的状态：$arg0")
            }

            override fun onDrawerSlide(arg0: View, arg1: Float) {
                Log.i("drawer", arg1.toString() + "")
                // Once the slide offset passes 0.3 while closed, the drawer is opened fully;
                // isOpen stops repeat calls until onDrawerClosed resets it.
                if (arg1 > 0.3 && !isOpen) {
                    drawerLayout.openDrawer(Gravity.START)
                    isOpen = true
                }
            }

            override fun onDrawerOpened(arg0: View) {
                Log.i("drawer", "抽屉被完全打开了！")
                isOpen = true
            }

            override fun onDrawerClosed(arg0: View) {
                Log.i("drawer", "抽屉被完全关闭了！")
                isOpen = false
            }
        })
    }
}
