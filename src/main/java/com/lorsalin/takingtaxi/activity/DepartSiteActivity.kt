/*
 * Shows an AMap map with the device's location marker and makes a single input-tips lookup whose
 * results are only logged. initWidget, after findViewsById has assigned the MapView, gets the
 * AMap, turns off rotation, zooms, and registers this activity as click listener and location
 * source. It then builds a location client, configures it for one high-accuracy fix with address
 * and no cache, and starts it. When the map calls activate, the map's listener is kept in
 * mListener, and onLocationChanged forwards successful fixes to it to draw the marker. onStop
 * stops the client, and onDestroy releases both the MapView and the client.
 */
package com.lorsalin.takingtaxi.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger

class DepartSiteActivity : BaseActivity(), AMap.OnMapClickListener, LocationSource,
        AMapLocationListener, Inputtips.InputtipsListener {

    override fun getRootLayoutId(): Int {
        return R.layout.activity_depart_site
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forwards the saved state to the MapView after the base onCreate. mMapView must already
        // be assigned by then, or the !! throws.
        mMapView!!.onCreate(savedInstanceState)// 此方法必须重写
    }


    override fun setOnClickListener() {

    }

    private var mMapView: MapView? = null
    /**
     * The map-side listener handed over in activate; fixes that arrive while it is null are
     * dropped.
     */
    private var mListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Created in initLocation during initWidget; activate builds its own client only if this is
     * still null when it runs.
     */
    var mLocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    private var mAMap: AMap? = null
    private var centerLatLng: LatLng? = null

    override fun initWidget() {
        super.initWidget()
        init()

        initLocation()
        setLocationConfig() //定位相关配置
        mLocationClient!!.setLocationOption(mLocationOption)

        mLocationClient!!.startLocation()//开始定位

        keyWordSearch("海城", "440300")
    }

    fun keyWordSearch(keyWord: String, city: String) {
        val query = InputtipsQuery(keyWord, city)
        // With cityLimit set, only tips inside the given city are requested.
        query.cityLimit = true
        val inputTips = Inputtips(this, query)
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn()
    }

    /**
     * Only each tip's address is logged. A null list logs nothing, and rCode is not examined.
     */
    override fun onGetInputtips(tipList: List<Tip>?, rCode: Int) {
        if (tipList != null) {
            for (tip in tipList) {
                Logger.d(tip.address)
            }
        }
    }

    /**
     * 初始化AMap对象
     */
    private fun init() {
        // The null check means a repeated call keeps the existing map and its listeners instead of
        // setting them up again.
        if (mAMap == null) {
            mAMap = mMapView!!.map
            mAMap!!.uiSettings.isRotateGesturesEnabled = false//旋转手势
            // zoomBy adds 6 levels to the current zoom rather than setting an absolute level.
            mAMap!!.moveCamera(CameraUpdateFactory.zoomBy(6f))
            setUpMap()
        }
    }

    /**
     * 定位成功后回调函数
     */
    override fun onLocationChanged(amapLocation: AMapLocation) {
        if (mListener != null) {
            // errorCode 0 is a successful fix; any other code is logged under AmapErr and leaves
            // the marker unchanged.
            if (amapLocation.errorCode == 0) {
                mListener!!.onLocationChanged(amapLocation)// 显示系统小蓝点
            } else {
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
        // If initWidget has already created the client, this branch is skipped and only the
        // listener is stored, so fixes come from the client started in initWidget.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            //设置定位监听
            mLocationClient!!.setLocationListener(this)
            //设置为高精度定位模式
            mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置定位参数
            //只定位一次
            mLocationOption!!.isOnceLocation = true
            mLocationClient!!.setLocationOption(mLocationOption)
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mLocationClient!!.startLocation()
        }
    }

    /**
     * 设置一些amap的属性
     */
    private fun setUpMap() {
        mAMap!!.setOnMapClickListener(this)
        //设置定位监听
        mAMap!!.setLocationSource(this)
        // 设置默认定位按钮是否显示
        mAMap!!.uiSettings.isMyLocationButtonEnabled = true
        // 自定义系统定位蓝点
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.gps_point))// 设置小蓝点的图标
        // A transparent stroke and fill hide the accuracy circle, leaving only the custom icon
        // from gps_point.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(1f)// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))// 设置圆形的填充颜色
        mAMap!!.setMyLocationStyle(myLocationStyle)
        mAMap!!.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式
        mAMap!!.setMyLocationType(1)

    }

    /**
     * 地图点击监听
     */
    override fun onMapClick(latLng: LatLng) {

    }

    private fun setLocationConfig() {
        // Each call replaces mLocationOption with a fresh object, which initWidget then passes to
        // the client with setLocationOption.
        mLocationOption = AMapLocationClientOption()
        //设置为高精度定位模式
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

        //设置是否单次定位
        mLocationOption!!.isOnceLocation = true

        //设置单次定位时是否返回最近的定位结果
        mLocationOption!!.isOnceLocationLatest = true

        //设置发起定位请求的时间间隔，单位毫秒
        mLocationOption!!.interval = 1000

        //设置是否返回地址信息
        mLocationOption!!.isNeedAddress = true
        mLocationOption!!.isWifiScan = false //设置是否强制刷新WIFI

        //设置网络超时时间
        mLocationOption!!.httpTimeOut = 20000 //20秒

        //是否开启缓存
        mLocationOption!!.isLocationCacheEnable = false //关闭缓存机制。

    }

    private fun initLocation() {

        //设置定位回调监听
        var mLocationListener: AMapLocationListener = object : AMapLocationListener{
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                if (aMapLocation != null) this@DepartSiteActivity.onLocationChanged(aMapLocation)
            }

        }
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient!!.setLocationListener(mLocationListener)//设置定位回调监听

    }

    override fun findViewsById() {
        mMapView = findViewById<View>(R.id.map) as MapView
    }


    override fun onStop() {
        super.onStop()
        // Called on every stop, even when the single fix has already completed; the !! assumes
        // initWidget created the client.
        mLocationClient!!.stopLocation()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The MapView is destroyed before the location client, and both !! calls assume
        // findViewsById and initWidget have run.
        mMapView!!.onDestroy()
        mLocationClient!!.onDestroy()
    }

    override fun deactivate() {
    }

    fun onBack(view: View) {
        finish()
    }
}
