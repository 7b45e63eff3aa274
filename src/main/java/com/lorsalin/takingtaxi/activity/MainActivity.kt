/*
 * Runs the home map screen of a ride-sharing app. It finds the device once, centres the map there,
 * plots the start points of nearby users, and lets the user pick a departure time and a
 * destination before it opens TeamChatActivity2 with the trip details. initWidget registers RxBus
 * channels 1303, 1006 and 1302, asks for runtime permissions, sets up aMap and starts locating, so
 * aMap must already be set by initMap. onLocationChanged stores the first fix in mLat, mLon,
 * mAmapLocation and startPoint, which onClick, the RxBus handlers and onActivityResult later read.
 * Location failures lead through showToSystomSetDialog to a settings screen, and onResume tries
 * locating again when the user comes back.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.socket.MinaSocketManager
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.LocationUtils
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.view.TimePopWindow
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentUser
import com.lorsalin.takingtaxi.vo.ContentUserPoint
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.UpdateInfo
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Acts as the map's LocationSource and as the AMap location listener, so a fix goes from
 * mLocationClient into onLocationChanged and then on to mListener. It also handles clicks for the
 * home views.
 */
class MainActivity : BaseBarActivity(), LocationSource, AMapLocationListener, View.OnClickListener {


    /**
     * Dispatches by view id, and v is assumed non-null. The target-site and head clicks need
     * MyApplication.instance.isLogin; without it they show a prompt and open LoginActivity
     * instead.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.home_target_site -> {
                if (MyApplication.instance!!.isLogin) {
                    // A start label that still reads the placeholder text means no fix has been
                    // shown yet, so permissions are requested again instead of opening the search.
                    // The search result comes back in onActivityResult under request code 1001.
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

            R.id.home_depart_time -> {

                // Darkens the status bar while the time picker is open. The listener below
                // restores the light bar when any button in the picker is pressed.
                ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.black).statusBarDarkFont(false).init()
                timePopWindow.showPopupWindow(findViewById(R.id.title_layout))
                // The listener is replaced on each click of this row, so only the latest closure
                // handles the picker buttons.
                timePopWindow.setOnclickListener { v ->
                    timePopWindow.dismiss()
                    ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true).flymeOSStatusBarFontColor(R.color.black).init()
                    if (v.id == R.id.confirm_text) {
                        timePopWindow.dismiss()
                        // Builds a "yyyy-MM-dd HH:mm" string. formatDate gives the date plus a
                        // trailing space, and the first two characters of the hour and minute
                        // labels give the digits. For example, hour label "14…" and minute label
                        // "30…" append "14:30" to the date part.
                        mGoOutTime = formatDate(timePopWindow.day) + timePopWindow.hour.substring(0, 2) + ":" + timePopWindow.minute.substring(0, 2)
                        // A departure less than ten minutes (600000 ms) ahead is treated as
                        // leaving now, and mGoOutTime is cleared. This includes past times and
                        // strings getTime cannot parse, since those return 0.
                        if (getTime(mGoOutTime!!) - System.currentTimeMillis() < 10 * 60 * 1000) {
                            mGoOutTime = ""
                            mTimeText.text = "现在出发"
                        } else {
                            mTimeText.text = mGoOutTime
                        }
                        // Any confirmed time also resets the destination field to its hint, so a
                        // destination must be chosen again afterwards.
                        mEndText.text = ""
                        mEndText.hint = "您要去哪儿"
                    }

                    // The leave-now button clears the scheduled time and resets the destination in
                    // the same way.
                    if (v.id == R.id.tv_now) {
                        mGoOutTime = ""
                        mTimeText.text = "现在出发"
                        mEndText.text = ""
                        mEndText.hint = "您要去哪儿"
                    }
                }
            }
            // Spins the refresh icon with a linear interpolator. Without a stored fix it restarts
            // locating through initLoc. Otherwise it recentres on mLat/mLon and asks
            // MainActivity2.instance.socketManager for nearby users at those coordinates.
            R.id.rl_refresh -> {
                Logger.e("islocation = " + islocation)
                val animation = AnimationUtils.loadAnimation(this, R.anim.img_rotate)
                animation.interpolator = LinearInterpolator()
                if (animation != null) {
                    mIvCircle.startAnimation(animation)
                }
                if (!islocation) {
                    initLoc()
                } else {
                    aMap!!.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(mLat, mLon)))
                    MainActivity2.instance!!.socketManager.getUserNear(mLat.toString(), mLon.toString())
                }
            }
            R.id.iv_main_head -> {
                if (MyApplication.instance!!.isLogin) {
                    startActivity(MainFunActivity::class.java)
                } else {
                    T.showMine("请先登录~！")
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.home_help -> {
                startActivity(HelpMainActivity::class.java)
            }
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm" string in the default time zone into epoch milliseconds. Any
     * parse failure is printed and yields 0, which onClick then treats as a time already past.
     */
    fun getTime(timeString: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return try {
            val date = format.parse(timeString)
            date.time
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Time of the last back release that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private var firstTime: Long = 0
    override fun getRootLayoutId(): Int {
        return R.layout.activity_main
    }

        /**
         * Coordinates of the first stored fix, 0.0 until one arrives. They are used to recentre
         * the map, to request nearby users and in the route request.
         */
        var mLat: Double = 0.0
        var mLon: Double = 0.0
        /**
         * City of the latest successful fix. It is updated on every fix, not only the first, and
         * may stay null; it is sent with the route request and put in the trip bundle.
         */
        var mCity: String?=null

    /**
     * Set once a first fix is stored. It controls recentring on refresh, the own-position marker,
     * and the locating retries in onResume and onRequestPermissionsResult.
     */
    private var islocation: Boolean = false
    private val REQUEST_CODE = 100
    /**
     * Non-null while the settings dialog exists; showToSystomSetDialog uses it to avoid building a
     * second dialog.
     */
    private var conflictBuilder: AlertDialog.Builder? = null
    /**
     * Set when the user leaves through the dialog's settings button, so onResume tries locating
     * again on return.
     */
    private var toSystemeSet: Boolean = false
    /**
     * Callback the map hands over in activate and that deactivate clears. onLocationChanged passes
     * the first fix to it to draw the location layer.
     */
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private lateinit var mMapView: CPMapView//地图控件
    private var aMap: AMap? = null
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Only the first successful fix after a reset is stored. A location error sets this back to
     * true, so the next fix counts as first again.
     */
    private var isFirstLoc = true
    private lateinit var mViewDepartTime: RelativeLayout
    private lateinit var mViewDepartSite: RelativeLayout
    private lateinit var mViewTargetSite: RelativeLayout
    private lateinit var mRlRefresh: RelativeLayout
    private lateinit var mStartText: TextView
    private lateinit var mEndText: TextView
    private lateinit var mTimeText: TextView
    private lateinit var mViewHelp: ImageView
    /**
     * Trip origin. It is set from the first fix, from location(), or from a point picked under
     * request 1002, and it is sent in the 1001 trip bundle. Being lateinit, it must be set before
     * that bundle is built.
     */
    private lateinit var startPoint: LatLng
    lateinit var mIvHead: ImageView
    private lateinit var mIvCircle: ImageView
    private lateinit var timePopWindow: TimePopWindow
    private var mAddress = ""
    /**
     * Scheduled departure in "yyyy-MM-dd HH:mm" form, or empty when leaving now; it is passed on
     * as "goOutTime".
     */
    private var mGoOutTime = ""

    /**
     * Set only by location(): true after a successful CPMapClient fix, false after a failure.
     */
    private var getAddress: Boolean = false

    private val SDK_PERMISSION_REQUEST = 127

    private var permissionInfo: String? = null

    /**
     * Captured when the activity is built; initWidget copies its date parts, so formatDate counts
     * days from that moment.
     */
    private val mCalendar = Calendar.getInstance()//日历
    private lateinit var mContext: MainActivity//上下文

    /**
     * Date parts copied from mCalendar in initWidget. mMonth is 1-based here, and formatDate
     * subtracts one before giving it back to Calendar.
     */
    private var mYear = 0//年
    private var mMonth = 0//月
    private var mDay = 0//日
    private var mHour = 0//小时
    private var mMinute = 0//分钟

    /**
     * Cleared by onRequestPermissionsResult when storage or audio permission is reported as
     * denied.
     */
    private var CAN_WRITE_EXTERNAL_STORAGE: Boolean = true
    private var CAN_RECORD_AUDIO: Boolean = true


    /**
     * Starts as Constants.HOST and is replaced by the content of the route response before
     * socketManager is initialised.
     */
    var IP = Constants.HOST
    /**
     * RxBus streams for channels 1006, 1302 and 1303. initWidget registers them and onDestroy
     * unregisters them with the same ids.
     */
    private    lateinit var  autoLoginOb: Observable<Any>
    private lateinit var getUpdateOb: Observable<Any>
    private lateinit var   getUserNearOb: Observable<Any>
    /**
     * Assigned only in the route request's success callback. The other socket calls here go
     * through MainActivity2.instance.socketManager.
     */
    lateinit var socketManager: MinaSocketManager
    /**
     * The first stored fix, used for the own-position marker. It is read only when islocation is
     * true, and islocation is set after it.
     */
    private lateinit var mAmapLocation: AMapLocation
    /**
     * Order matters here. The RxBus channels are registered before autoLoginResult and
     * updateResult subscribe to them, and aMap from initMap is configured before initLoc starts
     * locating. The progress dialog opened first stays up until a nearby-users reply or a location
     * error closes it.
     */
    override fun initWidget() {
        mContext = this
        showProgressDialog("正在获取定位信息，以帮您寻找附近顺路的队友", false)
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true).flymeOSStatusBarFontColor(R.color.black).init()

        // Channel 1303 carries nearby users, 1006 the auto-login reply and 1302 version-update
        // info, as the handlers below cast them.
        getUserNearOb = RxBus.getInstance().register(1303)// 附近用户
        autoLoginOb = RxBus.getInstance().register(1006)// 自动登录
        getUpdateOb = RxBus.getInstance().register(1302)// 版本更新
        autoLoginResult()
        updateResult()


        getPersimmions()
        timePopWindow = TimePopWindow(this)
        val uiSettings = aMap!!.uiSettings
        uiSettings.isZoomControlsEnabled = false//设置可否显示地图缩放按钮
        uiSettings.isTiltGesturesEnabled = false//设置可否长按地图后出现倾斜效果
        uiSettings.isRotateGesturesEnabled = false//设置可否通过旋转手势旋转地图

        // Makes this activity the map's location source. The map then calls activate with the
        // listener that onLocationChanged feeds to show the location dot.
        aMap!!.setLocationSource(this)// 设置定位监听
        uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示
        aMap!!.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏

        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.main_round))//显示定位小蓝点
        myLocationStyle.radiusFillColor(android.R.color.transparent)//定位小点填充色
        myLocationStyle.strokeColor(android.R.color.transparent)//定位层透明色
        myLocationStyle.myLocationType(4)
        aMap!!.setMyLocationStyle(myLocationStyle)

        initLoc()
        mYear = mCalendar.get(Calendar.YEAR)//年
        // Calendar months are 0-based, hence the +1.
        mMonth = mCalendar.get(Calendar.MONTH) + 1//月
        mDay = mCalendar.get(Calendar.DATE)//日
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY)//小时


        // Loads FaceConversionUtil's file text on a background thread, so the UI thread is not
        // blocked.
        Thread(Runnable {
            FaceConversionUtil.getInstace().getFileText(application) }).start()

    }

    /**
     * Shows the network location from LocationUtils in a toast and logs it, or shows a toast
     * saying it is null.
     */
    fun getNetworkLocation() {
        val netWorkLocation = LocationUtils.getNetWorkLocation(this)
        if (netWorkLocation == null) {
            Toast.makeText(this, "net location is null", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "network location: lat==" + netWorkLocation.latitude + "  lng==" + netWorkLocation.longitude, Toast.LENGTH_SHORT).show()
            Log.e("12304", "network location: lat==" + netWorkLocation.latitude + "  lng==" + netWorkLocation.longitude)
        }
    }

    /**
     * Subscribes the version-update (1302) and nearby-users (1303) channels. Each handler casts
     * the event to its type and does its work on the UI thread.
     */
    private fun updateResult() {
        getUpdateOb.subscribe {
            val bean = it as ContentUpdateInfo
            runOnUiThread {
                // Every update event requests nearby users for the stored coordinates, whatever
                // its code.
                MainActivity2.instance!!.socketManager.getUserNear(mLat.toString(), mLon.toString())
                if (bean.code == 0) {
                    val updateInfoBean = bean
                    if (updateInfoBean.code != null && updateInfoBean.code == 0) {
                        val updateInfo = updateInfoBean.content as UpdateInfo
                        //判断该版本是否已提示过
                        if (updateInfo.latestVersion != Tools.getVersion(this) && SharedPreferencesHelper.getString(this, "versionName", "") != updateInfo.latestVersion) {
                            SharedPreferencesHelper.putString(this, "versionName", updateInfo.latestVersion)
                            val bundle = Bundle()
                            bundle.putSerializable("updateInfo", updateInfo)

                        }

                    }


                }
            }
        }

        // On code 0 the list is rebuilt from each entry's fromWhereLat/fromWhereLon and drawn on
        // the map. Any reply, successful or not, closes the progress dialog.
        getUserNearOb.subscribe {
            val userPoint = it as ContentUserPoint
            runOnUiThread {
                if (userPoint.code != null && userPoint.code == 0) {
                    userPointList.clear()
                    for (i in 0 until userPoint.content!!.size) {
                        val lat = userPoint.content!![i].fromWhereLat
                        val lon = userPoint.content!![i].fromWhereLon
                        userPointList.add(LatLng(lat, lon))
                    }
                    showMapStartPoint(userPointList)
                }
                closeProgressDialog()
            }


        }
    }

    /**
     * 显示出发起点集合
     */
    var userPointList = mutableListOf<LatLng>()
    /**
     * aMap.clear removes every overlay, including the own-position marker. The method then adds
     * one bottom-anchored, draggable marker per point, adds the own marker again once a fix
     * exists, and zooms to level 19.
     */
    fun showMapStartPoint(points: MutableList<LatLng>) {
        aMap!!.clear()
        for (i in points.indices) {
            val lng = points[i]
            val markerOptions = MarkerOptions()
            markerOptions.anchor(0.5f, 1f)
            markerOptions.position(lng)
            markerOptions.draggable(true)
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.user_point_bg2))
            aMap!!.addMarker(markerOptions)
        }
        if (aMap != null && islocation) {
            aMap!!.addMarker(getMarkerOptions(mAmapLocation))
        }
        mMapView.map.moveCamera(CameraUpdateFactory.zoomTo(19f))
    }

    /**
     * 我的位置
     */
    fun getMarkerOptions(amapLocation: AMapLocation ): MarkerOptions {
        // Places the own-position marker at the fix, titled with the fix's POI name.
        val options = MarkerOptions()
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.main_location_bg2))
        options.position(LatLng(amapLocation.latitude, amapLocation.longitude))
        val strBuffer = StringBuffer()
        strBuffer.append(amapLocation.poiName)
        options.title(strBuffer.toString())
        options.period(60)

        return options
    }

    /**
     * Handles each fix from mLocationClient. A successful fix always recentres the map, but only
     * the first one is stored. An error resets isFirstLoc, closes the progress dialog, and offers
     * the settings dialog when the stored "loc" value is 1.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                aMap!!.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(amapLocation.latitude, amapLocation.longitude)))
                amapLocation.locationType//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.latitude//获取纬度
                amapLocation.longitude//获取经度
                amapLocation.accuracy//获取精度信息
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = Date(amapLocation.time)
                df.format(date)//定位时间
                amapLocation.address//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                amapLocation.country//国家信息
                amapLocation.province//省信息
                // mCity is the only field here updated on every successful fix.
                mCity = amapLocation.city//城市信息
                amapLocation.district//城区信息
                amapLocation.street//街道信息
                amapLocation.streetNum//街道门牌号信息
                amapLocation.cityCode//城市编码
                amapLocation.adCode//地区编码
                if (isFirstLoc) {
                    mAmapLocation=amapLocation
                    mLat = amapLocation.latitude//获取纬度
                    mLon = amapLocation.longitude//获取经度

                    // For a logged-out user, sends the first fix, the city and the device brand
                    // and model to the route endpoint on Constants.HOST. The content of the reply
                    // becomes IP, and the socket manager is then initialised with this activity.
                    if (MyApplication.instance != null && !MyApplication.instance!!.isLogin) {
                        Thread(Runnable {
                            val brand = Build.BRAND//手机厂商
                            val model = Build.MODEL//手机型号
                            Log.e("1230", "http://" + Constants.HOST + "/route?lon=" + mLon + "&lat=" + mLat + "&city=" + mCity + "&device=" + brand + " " + model)

                            OkGo.get<String>("http://" + Constants.HOST + "/route?lon=" + mLon + "&lat=" + mLat + "&city=" + mCity + "&device=" + brand + " " + model)
                                    .tag(this)
                                    .execute(object : StringCallback() {
                                        override fun onSuccess(response: Response<String>) {
                                            val ipBean = GsonHelper.fromJson(response.body().toString(), ContentVo::class.java)
                                            Logger.e("获取ip = " + ipBean.content)
                                            IP = ipBean.content.toString()
                                            socketManager = MinaSocketManager.instance.init(this@MainActivity)

                                        }

                                        // Errors go only to the base callback, so IP keeps
                                        // Constants.HOST and socketManager stays unassigned.
                                        override fun onError(response: Response<String>) {
                                            super.onError(response)
                                            }
                                    })
                        }).start()
                    }
                    Logger.e("定位地址=============" + amapLocation.poiName)
                    aMap!!.moveCamera(CameraUpdateFactory.zoomTo(19f))
                    mStartText.text = amapLocation.poiName
                    startPoint = LatLng(amapLocation.latitude, amapLocation.longitude)
                    // Passes the fix to the map's listener so the location layer draws. This needs
                    // activate to have run already.
                    mListener!!.onLocationChanged(amapLocation)// 显示系统小蓝点

                    val buffer = StringBuffer()
                    buffer.append(amapLocation.country + amapLocation.province + amapLocation.city + amapLocation.province + amapLocation.district + amapLocation.street + amapLocation.streetNum)
                    // With isFirstLoc cleared, later fixes only recentre the map. islocation turns
                    // on the refresh shortcut and the own-position marker.
                    isFirstLoc = false
                    islocation = true
                }
            } else {//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Logger.e("AmapError", "location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo)
                isFirstLoc = true
                closeProgressDialog()
                T.showMine("定位失败，请打开定位权限或检查网络是否可用")
                // The "loc" value is written as 1 by onRequestPermissionsResult, so this dialog
                // appears only after a permission result has been handled.
                val loc = SharedPreferencesHelper.getInt(this, "loc")
                if (loc == 1) {
                    showToSystomSetDialog()
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled and has only a settings button, so pressing it is the only
     * way to close it. conflictBuilder is cleared only there, so no second dialog is built while
     * one is showing.
     */
    fun showToSystomSetDialog() {
        Logger.e("dialog ============ ")
        try {
            if (conflictBuilder == null) {

                conflictBuilder = AlertDialog.Builder(this)
                conflictBuilder!!.setTitle("温馨提示")
                conflictBuilder!!.setMessage("定位功能需要您授权才能使用，是否去设置允许定位权限呢？")
                conflictBuilder!!.setPositiveButton(
                        "去设置") { dialog, i ->
                    dialog.dismiss()
                    conflictBuilder = null
                    toSystemeSet = true
                    val manufacturer = Build.BRAND
                    // Chooses a vendor permission screen from the lower-cased Build.BRAND. Any
                    // other brand gets the app-details settings page.
                    if (TextUtils.equals(manufacturer.toLowerCase(), "redmi") || TextUtils.equals(manufacturer.toLowerCase(), "xiaomi")) {
                        gotoMiuiPermission()//小米
                    } else if (TextUtils.equals(manufacturer.toLowerCase(), "meizu")) {
                        gotoMeizuPermission()
                    } else if (TextUtils.equals(manufacturer.toLowerCase(), "huawei") || TextUtils.equals(manufacturer.toLowerCase(), "honor")) {
                        gotoHuaweiPermission()
                    } else {
                        startActivity(appDetailSettingIntent)
                    }
                }
                conflictBuilder!!.setCancelable(false)
                conflictBuilder!!.create().show()
            }
        } catch (e: Exception) {
            Logger.e("dialog ============ " + e.message)

        }

    }

    /**
     * Builds a new intent on each read. On API 9 and later it opens the system app-details page
     * for this package; on older releases it opens the settings app's InstalledAppDetails activity
     * with the package as an extra.
     */
    private val appDetailSettingIntent: Intent
        get() {
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= 9) {
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                localIntent.action = Intent.ACTION_VIEW
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                localIntent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            }
            return localIntent
        }

    /**
     * 跳转到miui的权限管理页面
     */
    fun gotoMiuiPermission() {
        // Tries two permission-editor activity classes in turn. If starting either one throws, for
        // example because it is not installed, it falls back to the app-details page.
        try {
            val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            localIntent.putExtra("extra_pkgname", mContext!!.packageName)
            mContext!!.startActivity(localIntent)
        } catch (e: Exception) {
            try {
                val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                localIntent.putExtra("extra_pkgname", mContext!!.packageName)
                mContext!!.startActivity(localIntent)
            } catch (e1: Exception) { // 否则跳转到应用详情
                startActivity(appDetailSettingIntent)
            }

        }

    }

    /**
     * 跳转到魅族的权限管理系统
     */
    private fun gotoMeizuPermission() {
        // Opens the vendor security screen for the fixed package name. If the intent cannot start,
        // it falls back to the app-details page.
        try {
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra("packageName", "com.lorsalin.takingtaxi")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivity(appDetailSettingIntent)
        }

    }

    /**
     * 华为的权限管理页面
     */
    private fun gotoHuaweiPermission() {
        // Opens the vendor permission manager by explicit component. If it cannot start, it falls
        // back to the app-details page.
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val comp = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")//华为权限管理
            intent.component = comp
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivity(appDetailSettingIntent)
        }

    }

    /**
     * Each event is a JSON string that is first parsed as ContentVo to read the code. On code 0 it
     * is parsed again as ContentUser: the user fields are saved to SharedPreferences, with empty
     * strings for null text fields, and userId, token and tel are set on
     * MainActivity2.instance.socketManager. Any other code clears the saved token and opens
     * LoginActivity.
     */
    private fun autoLoginResult() {
        autoLoginOb.subscribe {
            val bean = GsonHelper.fromJson(it as String, ContentVo::class.java)

            runOnUiThread {
                Logger.e("状态码 = " + bean.code)
                if (bean.code == 0) {
                    Logger.e("!!!!!!!!!!!!!登录成功!!!!!!!!!!!!!")
                    val contentUser = GsonHelper.fromJson(it as String, ContentUser::class.java)
                    MyApplication.instance?.isLogin = true
                    // isLogin is already true when a null user content ends the handler here.
                    val user = contentUser.content ?: return@runOnUiThread
                    val userImgUrl = "http://" + Constants.HOST + "/user/" + user.userId.toString() + ".png"
                    MainActivity2.instance!!.socketManager.userId = user.userId
                    SharedPreferencesHelper.putInt(this, "userId", user.userId)
                    SharedPreferencesHelper.putInt(this, "likes", user.likes)
                    SharedPreferencesHelper.putInt(this, "userType", user.userType)
                    SharedPreferencesHelper.putString(this, "signature", user.signature ?: "")
                    SharedPreferencesHelper.putString(this, "nickname", user.nickName ?: "")
                    SharedPreferencesHelper.putString(this, "tel", user.tel ?: "")
                    SharedPreferencesHelper.putString(this, "email", user.companyEmail ?: "")
                    SharedPreferencesHelper.putInt(this, "emailVerify", user.emailVerify)
                    SharedPreferencesHelper.putString(this, "balance", user.balance ?: "")
                    SharedPreferencesHelper.putInt(this, "sex", user.sex)
                    SharedPreferencesHelper.putString(this, "token", user.token ?: "")
                    MainActivity2.instance!!.socketManager.token = user.token ?: ""
                    MainActivity2.instance!!.socketManager.tel = user.tel ?: ""
                    // A user with a tour saves its tourId and opens TeamChatActivity2. onResume
                    // does the same whenever a tourId is saved.
                    if (user.tour != null) {
                        SharedPreferencesHelper.putString(this, "tourId", user.tour!!.tourId)

                        MainActivity2.instance!!.socketManager.tourId = user.tour!!.tourId
                        startActivity(TeamChatActivity2::class.java)
                    }
                    val sex = user.sex
                    val userId = user.userId

                    // A sex of 0 or 1 selects a gendered default image for loadTranSmallPic; any
                    // other value uses the neutral head image.
                    if (sex == 0) {
                        GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_girl_bg, mIvHead)
                    } else if (sex == 1) {
                        GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_boy_bg, mIvHead)
                    } else {
                        GlideUtils.loadTranSmallPic(this, userId, R.mipmap.main_head_bg, mIvHead)
                    }

                    Logger.e("!!!!!!!!!!!!!!登录成功后是否走到这了!!!!!!!!!!!!!!!")

                } else {
                    SharedPreferencesHelper.putString(this, "token", "")
                    MainActivity2.instance!!.socketManager.token = ""
                    startActivity(LoginActivity::class.java)
                }
            }
        }

    }

    /**
     * Destroys any earlier client before building a new one, so calls from refresh, onResume or
     * the permission result replace the client instead of adding one. The last known location
     * recentres the map at once. A single high-accuracy fix with address and cache enabled is then
     * requested, and it arrives in onLocationChanged.
     */
    fun initLoc() {
        Logger.e("!!!!!!!!!!!!!!!!!开始定位了!!!!!!!!!!!!!!!!!!")
        aMap!!.moveCamera(CameraUpdateFactory.zoomTo(19f))
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(applicationContext)//初始化定位客户端
        mLocationClient!!.setLocationListener(this) //设置定位监听
        val lastKnownLocation = mLocationClient!!.lastKnownLocation
        if (lastKnownLocation != null) {
            aMap!!.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)))
        }
        mLocationOption = AMapLocationClientOption()//初始化定位参数
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption!!.isNeedAddress = true//设置是否需要显示地址信息
        // Once-only mode means each initLoc gives one fix; another fix needs another call.
        mLocationOption!!.isOnceLocation = true//设置是否只定位一次
        mLocationOption!!.isLocationCacheEnable = true
        mLocationClient!!.setLocationOption(mLocationOption)//设置定位参数
        mLocationClient!!.startLocation()// 启动定位
    }


    override fun deactivate() {
        mListener = null
    }

    /**
     * Keeps the listener the map provides once the location layer is enabled.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        mListener = listener
    }


    /**
     * Routes all six home views to onClick, which picks the action by view id.
     */
    override fun setOnClickListener() {
        mViewDepartTime!!.setOnClickListener(this)
        mViewDepartSite!!.setOnClickListener(this)
        mViewTargetSite!!.setOnClickListener(this)

        mIvHead.setOnClickListener(this)
        mRlRefresh.setOnClickListener(this)
        mViewHelp.setOnClickListener(this)

    }

    /**
     * The field names differ from the ids they hold: mViewDepartTime holds home_target_site,
     * mViewDepartSite holds home_depart_time and mViewTargetSite holds home_depart_site. Behaviour
     * follows the ids, since onClick switches on them.
     */
    override fun findViewsById() {
        mMapView = findViewById(R.id.map_view) as CPMapView//地图控件
        mViewDepartTime = findViewById(R.id.home_target_site) as RelativeLayout
        mViewDepartSite = findViewById(R.id.home_depart_time) as RelativeLayout
        mViewTargetSite = findViewById(R.id.home_depart_site) as RelativeLayout
        mRlRefresh = findViewById(R.id.rl_refresh) as RelativeLayout
        mStartText = findViewById(R.id.start_text) as TextView
        mEndText = findViewById(R.id.end_text) as TextView
        mTimeText = findViewById(R.id.time_text) as TextView
        mIvHead = findViewById(R.id.iv_main_head) as ImageView
        mIvCircle = findViewById(R.id.iv_circle) as ImageView
        mViewHelp = findViewById(R.id.home_help) as ImageView


    }

    /**
     * After a trip to settings with no fix yet, only locating is tried again. Otherwise a saved
     * tourId reopens TeamChatActivity2, and the map zooms back to 19. The destination is also
     * cleared, and the avatar is reloaded from the saved userId and sex, or the default head image
     * is shown when logged out.
     */
    override fun onResume() {
        super.onResume()
        mMapView!!.onResume()
        if (!islocation && toSystemeSet) {
            initLoc()
        } else {
            if (!TextUtils.isEmpty(SharedPreferencesHelper.getString(this, "tourId"))) {
                startActivity(TeamChatActivity2::class.java)
            }
            mMapView!!.map.moveCamera(CameraUpdateFactory.zoomTo(19f))
            mEndText.text = ""
            mEndText.hint = "您要去哪儿"
            if (MyApplication.instance!!.isLogin) {
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                val sex = SharedPreferencesHelper.getInt(this, "sex")

                if (sex == 0) {
                    GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_girl_bg, mIvHead)
                } else if (sex == 1) {
                    GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_boy_bg, mIvHead)
                } else {
                    GlideUtils.loadTranSmallPic(this, userId, R.mipmap.main_head_bg, mIvHead)
                }

            } else {
                Glide.with(this).load(R.mipmap.main_head_bg).into(mIvHead)
            }



        }
    }

    override fun onPause() {
        super.onPause()
        mMapView!!.onPause()
    }

    /**
     * Each activity lifecycle callback is forwarded to the map view, as the AMap MapView needs.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mMapView!!.onSaveInstanceState(outState)
    }

    /**
     * Marks the user as logged out in memory, unregisters the three RxBus channels with their
     * registration ids, and destroys the location client.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMapView!!.onDestroy()
        MyApplication.instance!!.isLogin=false
        RxBus.getInstance().unRegister(1006, autoLoginOb)
        RxBus.getInstance().unRegister(1302, getUpdateOb)
        RxBus.getInstance().unRegister(1303, getUserNearOb)
        mLocationClient?.onDestroy()
        mLocationClient = null
    }

    /**
     * Publishes this activity in instance and takes aMap from the map view; initWidget needs aMap
     * to be non-null.
     */
    override fun initMap(savedInstanceState: Bundle?) {
        instance = this
        mMapView!!.onCreate(savedInstanceState)// 此方法必须重写
        aMap = mMapView!!.map
    }

    /**
     * On API 23 and later, collects camera, storage, audio and coarse-location permissions that
     * are not yet granted and requests them together under SDK_PERMISSION_REQUEST; the answer
     * arrives in onRequestPermissionsResult. Older releases request nothing here.
     */
    protected fun getPersimmions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 权限列表
            val permissions = ArrayList<String>()
            if (addPermission(permissions, Manifest.permission.CAMERA)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }

            if (addPermission(permissions, Manifest.permission.RECORD_AUDIO)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }

            if (addPermission(permissions, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }

            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), SDK_PERMISSION_REQUEST)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {

        // Adds the permission to the list whenever it is not granted. It returns true when the
        // permission is granted or a rationale should be shown, and false for a non-granted
        // permission without a rationale; getPersimmions uses the result only to build
        // permissionInfo.
        return if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission)
                true
            }
            else {
                permissionsList.add(permission)
                false
            }

        } else {
            true
        }
    }

    /**
     * 返回码 0 success, -1 fail
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Starts from a map where location, storage and audio all count as granted, so permissions
        // left out of this request count as granted. The real results are then laid over it. For
        // example, a request for location alone that is denied shows only the location warning and
        // the settings dialog.
        if (requestCode == SDK_PERMISSION_REQUEST) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val perms = HashMap<String, Int>()
            perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED
            for (i in permissions.indices) {
                // The results are matched to permissions by index. If the request was interrupted
                // and both arrays are empty, every entry keeps its granted default.
                perms[permissions[i]] = grantResults[i]
            }
            // Records that a permission result was handled, which lets later location errors open
            // the settings dialog.
            SharedPreferencesHelper.putInt(this, "loc", 1)
            if (perms[Manifest.permission.ACCESS_COARSE_LOCATION] != PackageManager.PERMISSION_GRANTED) {
                T.showMine("禁用定位权限将导致获取位置功能无法使用！")
                showToSystomSetDialog()
            } else {
                Logger.e("请求定位权限失败")
                // Granted location with no fix and no settings trip starts locating and returns
                // early. The storage and audio checks below therefore run only when location was
                // denied, a fix exists, or a settings trip happened.
                if (!islocation && !toSystemeSet) {
                    initLoc()
                    return
                }
            }
            if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED) {
                CAN_WRITE_EXTERNAL_STORAGE = false
                T.showMine("禁用图片权限将导致发送图片功能无法使用！")
            }
            if (perms[Manifest.permission.RECORD_AUDIO] != PackageManager.PERMISSION_GRANTED) {
                CAN_RECORD_AUDIO = false
                T.showMine("禁用录制音频权限将导致语音功能无法使用！")
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A separate one-shot locate through CPMapClient with interval 0. Success stores the POI name
     * in mAddress and the origin in startPoint and sets getAddress. Both success and failure stop
     * the client.
     */
    private fun location() {
        val cpMapClient = CPMapClient(this)
        cpMapClient.setInterval(0)
        cpMapClient.start(object : CPMapClient.OnRequestLocation {
            override fun onLocationSuccess(aMapLocation: AMapLocation) {
                getAddress = true
                mAddress = aMapLocation.poiName
                Logger.e("地址 = $mAddress")
                startPoint = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                cpMapClient.stop()
            }


            override fun onLocationFailure(errorInfo: String) {
                Logger.e("定位失败 = $errorInfo")
                getAddress = false
                cpMapClient.stop()
            }


        })
    }

    /**
     * Turns the picker's day label into an offset: the today label gives 0, the tomorrow label 1,
     * and any other label 2. Calendar then rolls the day across months and years; for example, day
     * 31 of month 12 plus 1 becomes day 1 of month 1 of the next year, giving "<year>-01-01 " with
     * a trailing space before the time.
     */
    private fun formatDate(date: String): String {
        val days = if ("今天" == date) {
            0
        } else if ("明天" == date) {
            1
        } else {
            2
        }
        // 按日历进位，避免月末、年末出现无效日期
        val day = Calendar.getInstance()
        day.set(mYear, mMonth - 1, mDay + days)
        return day.get(Calendar.YEAR).toString() + "-" + timaAddZero(day.get(Calendar.MONTH) + 1) + "-" + timaAddZero(day.get(Calendar.DAY_OF_MONTH)) + " "

    }

    /**
     * Pads single digits to two characters, for example 7 becomes "07"; values of 10 or more are
     * returned unchanged.
     */
    fun timaAddZero(i: Int): String {
        return if (i < 10) {
            "0$i"
        } else {
            i.toString()
        }

    }

    /**
     * Results without data are ignored. Code 1001 (destination search) opens TeamChatActivity2
     * with the start, end and time labels, mGoOutTime, mCity and both points. Code 1002 sets the
     * origin label, falling back to mAddress, and replaces startPoint only when a point came back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            1001 -> // 搜索返回的界面
            {
                val title1 = data.getStringExtra("title")
                if (title1 == null) {
                    return
                }
                mEndText.text = title1
                val bundle = Bundle()
                bundle.putString("start", mStartText.text.toString())
                bundle.putString("end", title1)
                bundle.putString("time", mTimeText.text.toString())
                bundle.putString("goOutTime", mGoOutTime)
                bundle.putString("city",  mCity)
                bundle.putParcelable("startPoint", startPoint)
                bundle.putParcelable("endPoint", data.getParcelableExtra<Parcelable>("point"))
                startActivity(TeamChatActivity2::class.java, bundle)
            }
            1002 -> // 搜索返回的界面
            {
                val title2 = data.getStringExtra("title")
                if (title2 == null) {
                    mStartText.text = mAddress
                } else {
                    mStartText.text = title2
                }
                val parcelableExtra1 = data.getParcelableExtra<Parcelable>("point") as LatLng? ?: return
                startPoint = parcelableExtra1
            }
        }
    }


    /**
     * Back must be released twice within 2000 ms to exit. The first release records firstTime and
     * shows a hint, and a second release within that window calls System.exit(0), which ends the
     * process. For example, releases at 0 and 1500 ms exit, while releases at 0 and 2500 ms only
     * show the hint again.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//KEYCODE_BACK是手机上带的返回按钮
            val secondTime = System.currentTimeMillis()
            return if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2秒，则不退出
                T.showMine("再按一次退出")
                firstTime = secondTime//更新firstTime

                true
            } else {//两次按键小于2秒时，退出应用
                System.exit(0)
                super.onKeyUp(keyCode, event)
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {

        /**
         * Set in initMap to the most recently created MainActivity.
         */
        var instance: MainActivity? = null
    }
}
