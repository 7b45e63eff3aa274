/*
 * Runs a destination picker. It first lists the saved places that PoiHelper returns, and each edit
 * of the input box starts an asynchronous AMap POI search whose reply replaces the list. Tapping a
 * row saves that place through PoiHelper and returns its title and LatLng as the activity result.
 * The list the adapter shows is poiItems, which is changed in place, while usedPoiItems keeps the
 * saved places so they can be shown again when the box is cleared. The map and location callbacks
 * share mAMap, mListener and mLocationClient, and location starts only after setUpMap registers
 * the activity as the map's location source.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ListView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.RouteSearchAdapter
import com.lorsalin.takingtaxi.base.PoiHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.ClearEditText
import com.lorsalin.takingtaxi.view.TitleView

class SearchCityActivity : BaseActivity(), AMap.OnMapClickListener, LocationSource, AMapLocationListener,
                           Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener, View.OnClickListener {

    private lateinit var mTitleView: TitleView
    private lateinit var mEndPlace: ClearEditText
    private lateinit var mContext: SearchCityActivity
    var mLocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    private lateinit var mResultsLv: ListView
    private lateinit var endSearchQuery: PoiSearch.Query
    /**
     * Backs the adapter and is changed in place; onItemClick indexes it by list position, so it
     * must always hold exactly what the list shows.
     */
    var poiItems: MutableList<PoiItem> = arrayListOf()
    /**
     * Holds the saved places apart from poiItems, so clearing poiItems for search results does not
     * lose them.
     */
    var usedPoiItems: MutableList<PoiItem> = arrayListOf()
    lateinit var poiHelper: PoiHelper
    private var mAMap: AMap? = null
    private var mMapView: MapView? = null
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var centerLatLng: LatLng? = null
    private lateinit var adapter: RouteSearchAdapter

    /**
     * The keyboard is hidden through hintKeyBoard and again directly through the focused view's
     * window token; when no view has focus, the second step is skipped.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        hintKeyBoard()
        val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.let { inputManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
        this@SearchCityActivity.finish()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_search_location
    }

    override fun initWidget() {
        super.initWidget()
        // These lateinit views are assigned in findViewsById, which must have run before this
        // point.
        mTitleView.title = "输入目的地"
        mContext = this
        poiHelper = PoiHelper(mContext)
        poiItems = poiHelper.queryPoiItems()
        // The elements are copied into a separate list because onPoiSearched later calls
        // poiItems.clear().
        usedPoiItems.addAll(poiItems)
        // 常用站点的适配器
        adapter = RouteSearchAdapter(mContext, poiItems, true)
        mResultsLv.adapter = adapter
        mResultsLv.onItemClickListener = ListOnItemClickListener()
        mEndPlace.addTextChangedListener(CPTextWatcher())
        mTitleView.setLeft(object : TitleView.OnLeftClickListener {
            override fun OnLeftClick() {
                finish()
                hintKeyBoard()
            }
        })

    }

    /**
     * Asks for the first page, at most 20 items. The reply comes back to onPoiSearched, because
     * this activity is the listener.
     */
    fun setSearchQuery(content: String) {
        endSearchQuery = PoiSearch.Query(content, "", "0755")// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        endSearchQuery.pageNum = 0// 设置查询页码
        endSearchQuery.pageSize = 20
        val poiSearch = PoiSearch(mContext, endSearchQuery)
        poiSearch.setOnPoiSearchListener(this)
        // Each text change starts a new asynchronous search. Results arrive in onPoiSearched, and
        // only a reply for the text currently in the box updates the list.
        poiSearch.searchPOIAsyn()

    }

    /**
     * Only rCode 1000 leads to the list being updated; other codes are just logged. A reply is
     * also dropped unless its query string equals the current box text, so late replies are
     * ignored. For example, typing "ab" sends "a" and then "ab"; if the "a" reply comes last, the
     * box holds "ab" and that reply is skipped.
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        if (rCode == 1000) {
            if (result != null && result.query != null && result.pois != null &&
                    result.query.queryString == mEndPlace.text.toString()) {
                // An empty result keeps the previous list on screen rather than showing nothing.
                if (result.pois != null && result.pois.size > 0) {
                    poiItems.clear()
                    poiItems.addAll(result.pois)
                    if (poiItems.size > 0) {
                        adapter.setData(poiItems)
                    }
                } else {
                    Logger.e("onPoiSearched 2131689529")
                }
            } else {
                Logger.e("onPoiSearched 2131689529")
            }
        } else if (rCode == 27) {
            Logger.e("onPoiSearched 2131689518")
        } else if (rCode == 32) {
            Logger.e("onPoiSearched 2131689517")
        } else {
            Logger.e("onPoiSearched " + mContext.getString(R.string.error_other) + rCode)
        }
    }

    /**
     * Runs a tips lookup limited to the given city. The tips that come back are only logged in
     * onGetInputtips.
     */
    fun keyWordSearch(keyWord: String, city: String) {

        val query = InputtipsQuery(keyWord, city)
        query.cityLimit = true
        val inputTips = Inputtips(this, query)
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn()

    }

    override fun onGetInputtips(tipList: MutableList<Tip>?, rCode: Int) {
        if (tipList != null) {
            for (tip in tipList) {
                Logger.d(tip.address)
            }
        }
    }

    override fun onMapClick(latLng: LatLng) {

    }

    override fun setOnClickListener() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    /**
     * Because mAMap is null only before the first run, the map is set up once. Rotation gestures
     * are turned off, the camera zooms in by 6 levels and setUpMap registers the callbacks.
     */
    private fun init() {
        if (mAMap == null) {
            mAMap = mMapView!!.map
            val mUiSettings: UiSettings = mAMap!!.uiSettings
            mUiSettings.isRotateGesturesEnabled = false
            mAMap!!.moveCamera(CameraUpdateFactory.zoomBy(6f))
            setUpMap()
        }

    }

    /**
     * Fixes pass to the map only after activate has supplied mListener and only when errorCode is
     * 0; failures are logged.
     */
    override fun onLocationChanged(amapLocation: AMapLocation) {
        if (mListener != null) {
            if (amapLocation.errorCode == 0) {
                mListener!!.onLocationChanged(amapLocation)
            } else {
                Log.e("AmapErr", "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo)
            }
        }
    }

    /**
     * The map calls this once the activity is its location source and the location layer is on.
     * The client is created only on the first call and asked for one high-accuracy fix, which
     * arrives in onLocationChanged.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            //设置定位监听
            mLocationClient!!.setLocationListener(this)
            //设置为高精度定位模式
            mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            mLocationOption!!.isOnceLocation = true

            mLocationClient!!.setLocationOption(mLocationOption)
            mLocationClient!!.startLocation()

        }
    }

    override fun deactivate() {

    }

    /**
     * The activity becomes both the click listener and the location source. Setting
     * isMyLocationEnabled is what leads the map to call activate.
     */
    private fun setUpMap() {
        mAMap!!.setOnMapClickListener(this)
        mAMap!!.setLocationSource(this)// 设置定位监听
        val mUiSettings: UiSettings = mAMap!!.uiSettings
        mUiSettings.isMyLocationButtonEnabled = true// 设置默认定位按钮是否显示
        // 自定义系统定位蓝点
        val myLocationStyle = MyLocationStyle()
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point))
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0f)
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        // 将自定义的 myLocationStyle 对象添加到地图上
        mAMap!!.setMyLocationStyle(myLocationStyle)
        mAMap!!.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        mAMap!!.myLocationType = AMap.LOCATION_TYPE_LOCATE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Fills mLocationOption with a one-shot, latest-fix request that includes the address, with a
     * 1000 ms interval, no Wi-Fi scan, a 20000 ms HTTP timeout and no cache.
     */
    private fun setLocationConfig() {
        mLocationOption = AMapLocationClientOption()
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption!!.isOnceLocation = true
        mLocationOption!!.isOnceLocationLatest = true
        mLocationOption!!.interval = 1000
        mLocationOption!!.isNeedAddress = true
        mLocationOption!!.isWifiScan = false
        mLocationOption!!.httpTimeOut = 20000
        mLocationOption!!.isLocationCacheEnable = false
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化AMapLocationClient,并绑定监听
        val mLocationListener = AMapLocationListener { }
        // The application context is used, so the client does not hold on to this activity.
        mLocationClient = AMapLocationClient(this.applicationContext)
        mLocationClient!!.setLocationListener(mLocationListener)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
    }

    override
    /**
     * The three views must be found here before initWidget reads them; otherwise the lateinit
     * fields throw when first used.
     */
    fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mEndPlace = findViewById(R.id.end_place) as ClearEditText
        mResultsLv = findViewById(R.id.results_lv) as ListView
    }

    inner class ListOnItemClickListener : AdapterView.OnItemClickListener {
        /**
         * position indexes poiItems directly, so it refers to whichever list adapter.setData last
         * received. The tapped place is stored as a saved place, and its title and LatLng go back
         * under the keys "title" and "point" with RESULT_OK.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val poiItem: PoiItem = poiItems[position]
            poiHelper.insertPoiItem(poiItem)// 记录在常用数据库
            val lat = poiItem.latLonPoint.latitude
            val lng = poiItem.latLonPoint.longitude
            val title = poiItem.title

            val data = Intent()
            data.putExtra("title", title)
            data.putExtra("point", LatLng(lat, lng))
            setResult(Activity.RESULT_OK, data)
            this@SearchCityActivity.finish()
        }
    }

    private inner class CPTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        /**
         * The trimmed text only decides between searching and showing the saved places. The search
         * itself sends the untrimmed box text, which is also what onPoiSearched compares against.
         */
        override fun afterTextChanged(s: Editable) {
            val text = s.toString()
            var st = 0
            var end = text.length - 1
            // 去掉字符串首尾的空格
            var check = false
            var i = st
            // Removes characters up to ' ' from the start, then from the end once a visible
            // character is found. Tracing "  ab " (length 5): st goes from 0 to 2, 'a' sets check,
            // end drops from 4 to 3, the loop stops when i=4 > end=3, and subSequence(2, 4) gives
            // "ab".
            while (i <= end) {
                val tmp = if (check) end else st
                if (text[tmp] <= ' ') {
                    if (check) {
                        end--
                    } else {
                        st++
                    }
                } else {
                    check = true
                }
                i++
            }
            val trimmed = text.subSequence(st, end + 1).toString()
            // 判断当前目的地是字符还是空串
            val length = trimmed.length
            // Text made only of spaces trims to length 0, so it shows the saved places instead of
            // starting a search.
            if (length > 0) {
                val mEndTemp = mEndPlace.text.toString()
                setSearchQuery(mEndTemp)
            } else {
                // 显示出常用的地址
                poiItems.clear()
                // Copies the saved places back into the same list the adapter holds before asking
                // it to redraw.
                poiItems.addAll(usedPoiItems)
                adapter.setData(poiItems)
            }
        }

    }

    /**
     * Closes the screen and hides the keyboard, the same way the title bar's left button does.
     */
    fun onBack(view: View) {
        finish()
        hintKeyBoard()
    }

}
