/*
 * Lets the user create or edit a shared-commute route (origin, destination, start time and route
 * type) and sends it over the app's socket connection. initWidget reads the intent extras,
 * subscribes to two RxBus channels through result(), and fills the hour and minute pickers. When a
 * samewayId is supplied, it also requests the stored route, and the reply fills the fields. Typing
 * in either field starts an asynchronous POI search whose results fill one list and adapter shared
 * by both dropdowns, and picking a result stores its coordinates. The title's right button checks
 * the input and sends SetTongLuPath; a success reply on channel 1109 refreshes the list screen and
 * closes this one.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.RouteSearchAdapter
import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.UIUtils
import com.lorsalin.takingtaxi.view.ScrollPickerView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentRouteInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.GetTongLuPath
import com.lorsalin.takingtaxi.vo.SetTongLuPath

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.Calendar

/**
 * @Description:同路设置
 */
class RouteSetActivity : BaseActivity(), View.OnClickListener, PoiSearch.OnPoiSearchListener {


    /**
     * Views are assigned in findViewsById and always dereferenced with !!, so that method must run
     * before initWidget and setOnClickListener touch them.
     */
    private var mTitleView: TitleView?=null
    private var mTvType:TextView?=null

    private var mEdAddr: EditText? = null
    private var mEdGoto: EditText? = null

    private var mLvAddr: ListView? = null
    private var mLvGoto: ListView? = null

    private var mHourView: ScrollPickerView? = null
    private var mMinuteView: ScrollPickerView? = null

    /**
     * Set to this in initWidget and used as the Context for the adapter and PoiSearch, so it is
     * null until then.
     */
    private var mContext: RouteSetActivity? = null
    /**
     * Last known text length of each field. CPTextWatcher shows a field's dropdown only when the
     * length changed, and onItemClick stores the picked title's length first. For example, picking
     * a 4-character title sets addrLength to 4, so the setText echo sees 4 == 4 and keeps the list
     * hidden.
     */
    private var addrLength: Int = 0
    private var gotoLength: Int = 0
    /**
     * Replaced on every setSearchQuery call; only the newest query object is kept.
     */
    private var endSearchQuery: PoiSearch.Query? = null
    private var adapter: RouteSearchAdapter? = null


    //出发地经纬度
    internal var fromWhereLat = 0.0
    /**
     * A coordinate of 0.0 means not chosen yet, and OnRightClick rejects the origin or destination
     * while its longitude is exactly 0.0.
     */
    internal var fromWhereLon = 0.0
    //目的地经纬度
    internal var toWhereLat = 0.0
    internal var toWhereLon = 0.0
    //获取同路接口返回的同路路线
    private var samewayId=0
    /**
     * Carries ContentVo replies to a save request (key 1109); getRouteOb carries the raw JSON
     * string of a route fetch (key 1114). Both are unregistered in onDestroy.
     */
    private var setTongluPathOb: Observable<Any>? = null
    private var getRouteOb: Observable<Any>? = null
    //同路类型
    private var mType=0
    //是否要弹框
    private var isShow=false
    private var isShow1=false
    //来订制同路的哪里
    private var from=0
    /**
     * The single backing list for both ListViews. onPoiSearched replaces its contents, and
     * onItemClick indexes it by row position, so rows and list must stay in step.
     */
    var poiItems: MutableList<PoiItem> = ArrayList()
    /**
     * Copied back into poiItems when a field is cleared; nothing here adds to it.
     */
    var usedPoiItems: MutableList<PoiItem> = ArrayList()

    /**
     * Labels built by setDate. The first two characters are always zero-padded digits, which the
     * substring(0, 2) calls rely on.
     */
    private val hours = ArrayList<String>()
    private val minutes = ArrayList<String>()

    /**
     * Compared with the labels from getTitle to preset the time, and forwarded to
     * TongluTypeActivity after a successful save.
     */
    private var name=""
    override fun getRootLayoutId(): Int {
        return R.layout.activity_route_set
    }

    /**
     * result() subscribes to both channels before the route request is sent, so the 1114 reply
     * cannot arrive before a listener exists.
     */
    public override fun initWidget() {
        super.initWidget()

        mType=intent.getIntExtra("type",0)
        samewayId=intent.getIntExtra("samewayId",0)
        from=intent.getIntExtra("from",0)
        name=intent.getStringExtra("name")
        mContext=this
        //定制路线
        mTitleView!!.setTitle("路线设置")
        mTitleView!!.setRightText("确认")
        mTvType!!.text=getTitle(mType)
        mTitleView!!.setRightTextColor(R.color.text_999)
        setTongluPathOb=RxBus.getInstance().register(1109)
        getRouteOb=RxBus.getInstance().register(1114)
        result()
        setDate()
        // A nonzero samewayId means editing an existing route. The loading dialog shown here is
        // dismissed in the 1114 handler, whatever the reply's code.
        if (samewayId!=0){
            UIUtils.showDialog(this,"",true)
            val path=GetTongLuPath(AuthManager.instance.userInfo.userId,
                    samewayId)
            MainActivity2.getInstance()!!.socketManager.getTongLuPath(path)
        }
        // One adapter serves both dropdowns, so each list shows the latest search from whichever
        // field was typed in last.
        adapter = RouteSearchAdapter(mContext!!, poiItems, true)

        mLvAddr!!.setAdapter(adapter)
        mLvAddr!!.setOnItemClickListener(ListOnItemClickListener(1))
        mLvGoto!!.setAdapter(adapter)
        mLvGoto!!.setOnItemClickListener(ListOnItemClickListener(2))

        mEdAddr!!.addTextChangedListener(CPTextWatcher(1))
        mEdGoto!!.addTextChangedListener(CPTextWatcher(2))

        // Returning false lets the EditText still take focus and place the cursor. The warning
        // dialog appears once, only when from == 1 and a loaded route has armed isShow.
        mEdAddr!!.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
               if (from==1){
                   if (isShow){
                       showSelectDialog()
                       isShow=false
                   }
               }
                return false
            }
        })
        mEdGoto!!.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (from==1){
                    if (isShow){
                        showSelectDialog()
                        isShow=false
                    }
                }
                return false
            }
        })
    }

    /**
     * Fills 24 hour labels and 60 minute labels, then picks an initial time. The labels for type 1
     * and type 0 preset 18:00 and 08:00; any other name selects the next minute from now.
     */
    private fun setDate() {
        for (i in 0..23) {
            if (i < 10) {
                hours.add("0" + i + "点")
            } else {
                hours.add(i.toString() + "点")
            }
        }

        for (i in 0..59) {
            if (i < 10) {
                minutes.add("0" + i + "分")
            } else {
                minutes.add(i.toString() + "分")
            }
        }
        val calendar = Calendar.getInstance()
        val curHour = calendar.get(Calendar.HOUR_OF_DAY)
        val curMin = calendar.get(Calendar.MINUTE)
        mHourView!!.setData(hours)
        mMinuteView!!.setData(minutes)
        if (TextUtils.equals("下班同路",name)){
            mHourView!!.setSelectedPosition(18)
            mMinuteView!!.setSelectedPosition(0)
        }else if (TextUtils.equals("上班同路",name)){
            mHourView!!.setSelectedPosition(8)
            mMinuteView!!.setSelectedPosition(0)
        }else{
            // The carry rolls the minute into the hour. At 14:59, curMin + 1 = 60, so the hour is
            // (14 + 1) % 24 = 15 and the minute is 0. At 23:59 both wrap to 0.
            mHourView!!.setSelectedPosition((curHour+(curMin+1)/60)%24)
            mMinuteView!!.setSelectedPosition((curMin+1)%60)
        }

    }
    private fun result() {

        // On code 0 it refreshes TongluFragment if one exists; when editing, it opens
        // TongluTypeActivity with the current values before finishing. The reply content is shown
        // as a toast for every code.
        setTongluPathOb!!.subscribe(Consumer { o ->
            val vo=o as ContentVo
            runOnUiThread {
                if (vo.code==0) {
                    if (TongluFragment.instance!=null)
                        TongluFragment.instance!!.getTongluData()
                    if (samewayId>0){
                        val bundle= Bundle()
                        bundle.putInt("type",mType)
                        bundle.putInt("samewayId",samewayId)
                        bundle.putString("from",mEdAddr!!.text.toString())
                        bundle.putString("to",mEdGoto!!.text.toString())
                        bundle.putString("name",name)
                        // Takes the two digits of a label, for example "08" from the 08-hour
                        // label, giving an "HH:mm" start time.
                        val startHour = mHourView!!.selectedItem.substring(0, 2)
                        val startMinute = mMinuteView!!.selectedItem.substring(0, 2)
                        bundle.putString("startTime",startHour+":"+startMinute)
                        startActivity(TongluTypeActivity::class.java,bundle)
                    }
                    finish()
                }
                T.showMine(vo.content.toString())
            }

        })
        // The JSON string is parsed twice: first as ContentVo to read the code, then as
        // ContentRouteInfo to read the route.
        getRouteOb!!.subscribe(Consumer { any ->
            val vo=GsonHelper.fromJson(any as String,ContentVo::class.java)
            runOnUiThread {
                if (vo.code==0) {
                    val routeInfo=GsonHelper.fromJson(any,ContentRouteInfo::class.java)
                    val route=routeInfo.content
                    mEdAddr!!.setText(route!!.fromWhere)
                    mEdGoto!!.setText(route.toWhere)
                    fromWhereLat=route.fromWhereLat.toDouble()
                    fromWhereLon=route.fromWhereLon.toDouble()
                    toWhereLat=route.toWhereLat.toDouble()
                    toWhereLon=route.toWhereLon.toDouble()
                   var hour=""
                   var min=""
                    val startTime=route.startTime
                    // Accepts both one- and two-digit hours: "8:30" (length 4) gives hour "8" and
                    // minute "30"; "18:05" gives "18" and "05". The numbers serve directly as
                    // picker indexes, because label i sits at position i.
                    if (startTime.length<5){
                        hour=startTime.substring(0,1)
                        min=startTime.substring(2,4)
                    }else{
                        hour=startTime.substring(0,2)
                        min=startTime.substring(3,5)
                    }
                    mHourView!!.setSelectedPosition(hour.toInt())
                    mMinuteView!!.setSelectedPosition(min.toInt())
                    // The setText calls above fire CPTextWatcher, which makes the dropdowns
                    // visible and starts searches. Hiding the lists afterwards keeps them closed.
                    mLvAddr!!.visibility=View.GONE
                    mLvGoto!!.visibility=View.GONE
                    // Arms the one-time warning dialog that the field touch listeners show.
                    isShow=true
                    isShow1=true
                }else{
                    T.showMine(vo.content.toString())
                }
                UIUtils.dismissDialog()
            }
        })
    }

    /**
     * Requests the first page of up to 20 POIs for the typed keyword, with a fixed city argument.
     * The result comes back asynchronously in onPoiSearched on this activity.
     */
    fun setSearchQuery(content: String) {
        endSearchQuery = PoiSearch.Query(content, "", "0755")
        endSearchQuery!!.pageNum = 0
        endSearchQuery!!.pageSize = 20
        val poiSearch = PoiSearch(mContext, endSearchQuery)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, i: Int) {}

    /**
     * Only rCode 1000 updates the list; codes 27, 32 and any other code are just logged.
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        if (rCode == 1000) {
            if (result != null && result.query != null) {
                // An empty or null result leaves the previous suggestions in poiItems untouched.
                if (result.pois != null && result.pois.size > 0) {
                    poiItems.clear()
                    poiItems.addAll(result.pois)
                    if (poiItems.size > 0) {
                        adapter!!.setData(poiItems)
                    }
                } else {
                    Logger.e("onPoiSearched " + R.string.no_result)
                }
            } else {
                Logger.e("onPoiSearched " + R.string.no_result)
            }
        } else if (rCode == 27) {
            Logger.e("onPoiSearched " + R.string.error_network)
        } else if (rCode == 32) {
            Logger.e("onPoiSearched " + R.string.error_key)
        } else {
            Logger.e("onPoiSearched " + mContext!!.getString(R.string.error_other) + rCode)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1109,setTongluPathOb)
        RxBus.getInstance().unRegister(1114,getRouteOb)
    }


    /**
     * A field counts as missing when its text is empty or its longitude is still 0.0. The request
     * sends longitude before latitude, the picked time as "HH:mm", and the type label from
     * getTitle. The reply arrives on channel 1109.
     */
    override fun setOnClickListener() {
        mTitleView!!.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                val from=mEdAddr!!.text.toString()
                val to=mEdGoto!!.text.toString()
                if (TextUtils.isEmpty(from)||fromWhereLon==0.0){
                    T.showMine("请输入出发地")
                }else if (TextUtils.isEmpty(to)||toWhereLon==0.0){
                    T.showMine("请输入目的地")
                }else{
                    val startHour = mHourView!!.selectedItem.substring(0, 2)
                    val startMinute = mMinuteView!!.selectedItem.substring(0, 2)
                    val path=SetTongLuPath(AuthManager.instance.userInfo.userId,
                            samewayId,from,fromWhereLon.toString(),fromWhereLat.toString(),
                            to,toWhereLon.toString(),toWhereLat.toString(),startHour+":"+startMinute,getTitle(mType))
                    MainActivity2.getInstance()!!.socketManager.setTongLuPath(path)
                }
            }
        })
    }



    override fun findViewsById() {
        mTitleView=findViewById(R.id.titleView) as TitleView
        mLvAddr=findViewById(R.id.lv_addr) as ListView
        mLvGoto=findViewById(R.id.lv_goto) as ListView
        mEdAddr=findViewById(R.id.ed_addr) as EditText
        mEdGoto=findViewById(R.id.ed_goto) as EditText
        mHourView=findViewById(R.id.hour_text) as ScrollPickerView
        mMinuteView=findViewById(R.id.minute_text) as ScrollPickerView
        mTvType=findViewById(R.id.tv_name) as TextView
    }

    override fun onClick(v: View) {
        when (v.id) {
            else -> {
            }
        }
    }
    // 选中搜索结果，填入出发地或目的地
    inner class ListOnItemClickListener(private val type: Int) : AdapterView.OnItemClickListener {

        /**
         * Stores the length before setText so the watcher treats the echo as unchanged and hides
         * the dropdown. It then records the coordinates of the picked POI for the matching field
         * and hides the soft keyboard.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val poiItem = poiItems[position]
            val latitude = poiItem.latLonPoint.latitude
            val longitude = poiItem.latLonPoint.longitude
            val title = poiItem.title
            val intent = Intent()
            intent.putExtra("title", title)
            intent.putExtra("point", LatLng(latitude, longitude))
            if (type == 1) {
                mLvAddr!!.visibility = View.GONE
                addrLength = title.length
                mEdAddr!!.setText(title)
                fromWhereLat=latitude
                fromWhereLon=longitude
            } else {
                mLvGoto!!.visibility = View.GONE
                gotoLength = title.length
                mEdGoto!!.setText(title)
                toWhereLat=latitude
                toWhereLon=longitude
            }
            val imm = this@RouteSetActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(this@RouteSetActivity.currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

    }

    /**
     * Type 1 watches the origin field; any other value watches the destination field.
     */
    private inner class CPTextWatcher(private val type: Int) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        /**
         * Text that is empty after trimming hides both dropdowns and resets the suggestions to
         * usedPoiItems. Otherwise the dropdown opens only if the length differs from the stored
         * one, and the untrimmed text is searched.
         */
        override fun afterTextChanged(s: Editable) {
            val text = s.toString()
            /* 去除字符串首尾部空格 */
            val trim = text.trim { it <= ' ' }

            if (trim.length > 0) {
                var content = ""
                if (type == 1) {
                    content = mEdAddr!!.text.toString()
                    if (content.length != addrLength) {
                        mLvAddr!!.visibility = View.VISIBLE
                    } else {
                        mLvAddr!!.visibility = View.GONE
                    }
                    addrLength = content.length
                } else {
                    content = mEdGoto!!.text.toString()
                    if (content.length != gotoLength) {
                        mLvGoto!!.visibility = View.VISIBLE
                    } else {
                        mLvGoto!!.visibility = View.GONE
                    }
                    gotoLength = content.length
                }
                setSearchQuery(content)
            } else {
                mLvAddr!!.visibility = View.GONE
                mLvGoto!!.visibility = View.GONE
                poiItems.clear()
                poiItems.addAll(usedPoiItems)
                adapter!!.setData(poiItems)
            }
        }
    }
    /**
     * Shows a dimmed, untitled dialog on a transparent background. It warns that changing the
     * origin or destination removes circle members whose route differs, while changing the time
     * does not. Both buttons only dismiss it.
     */
    private fun showSelectDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val layout = View.inflate(this, R.layout.dialog_to_pay_flag, null) as LinearLayout
        dialog.setContentView(layout)

        val tvContent = layout.findViewById(R.id.tv_content) as TextView
        val btnSure = layout.findViewById(R.id.btn_sure) as Button
        val btnCancel = layout.findViewById(R.id.btn_cancel) as Button

        tvContent.text = Html.fromHtml("对若修改出发地或目的地，修改后圈中不同路的好友将全部<font color='#15D075'>删除</font>。若修改出发时间则圈子不受影响。")

        btnSure.text = "确定"
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnSure.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    // 获取同路类型
    fun getTitle(type:Int):String{
        // Types 0 to 5 map to fixed labels; any other value returns an empty string. The result is
        // used both for the header and for the type sent in SetTongLuPath.
        var title=""
        if (type==0){//上班
            title="上班同路"
        }else if (type==1){
            title="下班同路"
        }else if (type==2){
            title="去玩同路"
        }else if (type==3){
            title="回家过节同路"
        }else if (type==4){
            title="上学同路"
        }else if (type==5){
            title="放学同路"
        }
        return title
    }
}
