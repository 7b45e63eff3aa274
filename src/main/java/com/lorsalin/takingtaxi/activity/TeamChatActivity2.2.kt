package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.model.AMapNaviPath
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.utils.ImageUtil
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.FilterPopWindow
import com.lorsalin.takingtaxi.vo.AddMember
import com.lorsalin.takingtaxi.vo.CloseMember
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import java.util.ArrayList

// Team chat screen: member management, route display on the map and chat message wiring.
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private lateinit var goOutTeamOb : Observable<Any>
    private lateinit var teamInfoOb : Observable<Any>
    private lateinit var oldTeamInfoOb : Observable<Any>
    private lateinit var teamInfoUpdateOb : Observable<Any>
    private lateinit var teamStartOb : Observable<Any>
    private lateinit var filterInfoOb : Observable<Any>
    private lateinit var setFilterInfoOb : Observable<Any>
    private lateinit var deleteMemberOb : Observable<Any>
    private lateinit var closeMemberOb :  Observable<Any>
    private lateinit var openMemberOb :  Observable<Any>
    private lateinit var textMsgOb :  Observable<Any>
    private lateinit var offlineMsgOb :  Observable<Any>
    private lateinit var addMemberOb :  Observable<Any>
    private lateinit var imageMsgOb :  Observable<Any>
    private lateinit var voiceMsgOb :  Observable<Any>
    private lateinit var dissolveTeamOb :  Observable<Any>
    private lateinit var payMoneyOb :  Observable<Any>


    private lateinit var mMapView: CPMapView
    internal var presenter: TeamChatPresenter? = null
    private var aMap: AMap? = null
    private var cpMapClient: CPMapClient? = null

    private var start: String? = ""
    private lateinit var end: String
    private lateinit var mGoOutTime: String
    private lateinit var mCity : String
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null

    internal var popWindow: FilterPopWindow? = null

    // Assigned when the activity is constructed
    private val img_name: String
    val REQUEST_CODE_CAMERA: Int
    val REQUEST_CODE_GALLERY: Int

    // 表情
    private var emojis: List<List<ChatEmoji>>? = null

    /**
     * Seat positions go to the server 1-based, so list index 0 is sent as seat 1. deleteMember,
     * closeMember and openMember apply the same shift.
     */
    private fun newMember(member: TeamMember, position: Int) {
        val addMember =
                AddMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        // Throws if MainActivity2 has no live instance. The server's reply arrives later on
        // addMemberOb, not as a return value.
        MainActivity2.getInstance()!!.socketManager.addMember(addMember)
        addMemberResult(member, position)
    }

    private fun addMemberResult(member: TeamMember, position: Int) {
        addMemberOb.subscribe(addMemberResult1(this))
    }

    private fun deleteMember(selected: TeamMember, position: Int) {
        // CloseMember is the payload for delete, close and open alike. Only the socket call chosen
        // below tells the server which action is meant.
        val member =
                CloseMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        MainActivity2.getInstance()!!.socketManager.deleteMember(member)
        deleteMemberResult(selected, position)
    }

    private fun deleteMemberResult(selected: TeamMember, position: Int) {
        deleteMemberOb.subscribe(deleteMemberResult1(this))
    }

    private fun closeMember(selected: TeamMember, position: Int) {
        val member =
                CloseMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        MainActivity2.getInstance()!!.socketManager.closeMember(member)
        closeMemberResult(selected, position)
    }

    private fun openMember(selected: TeamMember, position: Int) {
        val member =
                CloseMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        MainActivity2.getInstance()!!.socketManager.openMember(member)
        openMemberResult(selected, position)
    }

    private fun closeMemberResult(selected: TeamMember, position: Int) {
        closeMemberOb.subscribe(closeMemberResult1(this))
    }

    private fun openMemberResult(selected: TeamMember, position: Int) {
        openMemberOb.subscribe(openMemberResult1(this))
    }

    override fun startCamera() {
        ImageUtil.selectPicFromCamera(this, img_name, REQUEST_CODE_CAMERA)
    }

    override fun setStatuGreen() {
        statusBarGreen()
    }

    override fun selectPhoto() {
        ImageUtil.selectPicFromLocal(this@TeamChatActivity2, REQUEST_CODE_GALLERY)

    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        // Asks for offline messages every time the screen returns to the foreground, not only on
        // first start.
        requestOfflineMsg()
        keyHind()


    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()

    }

    /**
     * The AMap map view needs each lifecycle call forwarded to it, including saved state.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
        // Release the RxBus observables, each under the tag it was registered with
        RxBus.getInstance().unRegister(1201, teamInfoOb)
        RxBus.getInstance().unRegister(1202, oldTeamInfoOb)
        RxBus.getInstance().unRegister(2001, teamInfoUpdateOb)
        RxBus.getInstance().unRegister(1211, teamStartOb)
        RxBus.getInstance().unRegister(1204, filterInfoOb)
        RxBus.getInstance().unRegister(1203, setFilterInfoOb)
        RxBus.getInstance().unRegister(1210, goOutTeamOb)
        RxBus.getInstance().unRegister(1207, closeMemberOb)
        RxBus.getInstance().unRegister(1208, openMemberOb)
        RxBus.getInstance().unRegister(1206, deleteMemberOb)
        RxBus.getInstance().unRegister(3004, textMsgOb)
        RxBus.getInstance().unRegister(3005, imageMsgOb)
        RxBus.getInstance().unRegister(3006, voiceMsgOb)
        RxBus.getInstance().unRegister(3007, offlineMsgOb)
        RxBus.getInstance().unRegister(2003, dissolveTeamOb)
        RxBus.getInstance().unRegister(1209, addMemberOb)
        RxBus.getInstance().unRegister(2002, payMoneyOb)
        keyHind()

        if (cpMapClient != null){
            cpMapClient!!.stop()
        }

    }


    fun keyHind() {
        //隐藏键盘
        val view = window.peekDecorView()
        // peekDecorView returns null before the window's decor exists, so there may be no token to
        // hide the keyboard from.
        if (view != null) {
            val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun setRoutePath(path: AMapNaviPath?) {
        // Clearing removes every overlay, including end-point markers. That is why the route is
        // drawn first and the markers are re-added after it.
        aMap!!.clear()// 清理地图上的所有覆盖物
        // Throws on a null path. A path whose steps hold no coordinates leaves latLngList empty,
        // and indexing it below then throws.
        val list = path!!.steps
        val latLngList: MutableList<LatLng> = ArrayList()
        for (step in list) {
            for (naviLatLng in step.coords) {
                latLngList.add(LatLng(naviLatLng.latitude, naviLatLng.longitude))
            }
        }

        val polylineOption = PolylineOptions()
        polylineOption.addAll(latLngList)
        polylineOption.color(Color.parseColor("#00ff00"))
        polylineOption.width(20f)
        aMap!!.addPolyline(polylineOption)


        showMapEndPoint(presenter!!.mapWayList)


        // The bounds cover only the first and last route points. Bends of the route that lie
        // outside those two may fall off screen.
        val b = LatLngBounds.builder()
        b.include(latLngList[0])
        b.include(latLngList[latLngList.size - 1])
        // The 200 is the padding in pixels kept between the bounds and the map edge.
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 200))

    }

    override fun initWidget() {
        super.initWidget()
        initContext(this@TeamChatActivity2)
        // aMap must already be set here; a null map throws at this line.
        val mUiSettings = aMap!!.uiSettings//获取UiSettings类对象

        mUiSettings.isZoomControlsEnabled = false //隐藏缩放控件
        mUiSettings.isTiltGesturesEnabled = false
        mUiSettings.isRotateGesturesEnabled = false

        presenter = TeamChatPresenter(this)
        popWindow = FilterPopWindow(this@TeamChatActivity2)
        emojis = FaceConversionUtil.getInstace()!!.emojiLists
        initViewPager()

        initPoint()
        initData()

        // An empty stored tourId means no team exists yet, so a new team is built from the intent
        // extras. Otherwise the existing team is restored.
        if (TextUtils.isEmpty(SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"))) {
            startPoint = intent.extras.getParcelable<LatLng>("startPoint")
            endPoint = intent.extras.getParcelable<LatLng>("endPoint")
            start = intent.extras.getString("start")
            // end, mGoOutTime and mCity are assigned only in this branch. On the existing-team
            // path, reading them throws UninitializedPropertyAccessException.
            end = intent.extras.getString("end")
            mGoOutTime = intent.extras.getString("goOutTime")
            mCity = intent.extras.getString("city")
            intent.extras.getString("time")


            getTeam()
            teamInfoResults()

        } else {
            getOldTeam()
        }

        // These subscriptions are made on both paths, so updates and chat messages are received
        // whether the team is new or restored.
        teamInfoUpdateResults()

        receiveTextMsg()
        receiveImageMsg()
        receiveVoiceMsg()

        dissolveTeamResult()

        goOutTeamResult()
        payMoneyResult()

    }

    private fun payMoneyResult() {
        payMoneyOb.subscribe(payMoneyResult1(this))

    }

    private fun dissolveTeamResult() {
        dissolveTeamOb.subscribe(dissolveTeamResult1(this))
    }


    internal fun requestOfflineMsg() {
        val team =
                FindOldTeam(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"))
        MainActivity2.getInstance()!!.socketManager.offlineMsg(team)

    }


    private fun receiveTextMsg() {
        textMsgOb.subscribe(receiveTextMsg1(this))

    }

}
