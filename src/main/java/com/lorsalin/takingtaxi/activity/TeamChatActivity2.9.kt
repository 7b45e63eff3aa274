package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.amap.api.maps.AMap
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.AudioRecordButton
import com.lorsalin.takingtaxi.vo.ContentCarKindList
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.TextMsg
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * Team chat screen. Each server reply or push arrives on its own RxBus observable, and the fields
 * below are set up in register().
 */
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {
    private var aMap: AMap? = null
    private lateinit var mStartText: TextView
    private lateinit var mTvPay: TextView
    private lateinit var mEndText: TextView
    private lateinit var mMessageEdit: EditText
    private lateinit var mRouteImage: ImageView
    private lateinit var mRouteGoImage: ImageView
    private lateinit var mMsgList: RecyclerView
    private lateinit var mMenberList: RecyclerView
    private lateinit var mMapView: CPMapView
    private lateinit var mMapLayout: RelativeLayout
    private lateinit var mContentLayout: RelativeLayout
    private lateinit var mShrinkMemberImage: ImageView
    private lateinit var mVpContains: ViewPager
    private lateinit var pointLayout: LinearLayout
    private lateinit var voiceBtn: AudioRecordButton
    private lateinit var ivVoice: ImageView
    private lateinit var ivEmoji: ImageView
    private lateinit var dialog: Dialog
    /**
     * These observables emit Any, so each consumer must cast to the type it expects. Reading one
     * before register() has run throws UninitializedPropertyAccessException.
     */
    private lateinit var oldTeamInfoOb: Observable<Any>
    private lateinit var teamInfoOb: Observable<Any>
    private lateinit var teamInfoUpdateOb: Observable<Any>
    private lateinit var providerInfoOb: Observable<Any>
    private lateinit var setFilterInfoOb: Observable<Any>
    private lateinit var filterInfoOb: Observable<Any>
    private lateinit var goOutTeamOb: Observable<Any>
    private lateinit var teamStartOb: Observable<Any>
    private lateinit var closeMemberOb: Observable<Any>
    private lateinit var openMemberOb: Observable<Any>
    private lateinit var deleteMemberOb: Observable<Any>
    private lateinit var textMsgOb: Observable<Any>
    private lateinit var imageMsgOb: Observable<Any>
    private lateinit var voiceMsgOb: Observable<Any>
    private lateinit var offlineMsgOb: Observable<Any>
    private lateinit var dissolveTeamOb: Observable<Any>
    private lateinit var addMemberOb: Observable<Any>
    private lateinit var payMoneyOb: Observable<Any>
    private fun getProviderResult() {
        providerInfoOb.subscribe(object : Consumer<Any> {
            override fun accept(result: Any?) {
                // The cast assumes this channel only carries ContentCarKindList. Any other payload
                // throws ClassCastException inside the subscriber.
                val kindList = result as ContentCarKindList
                // The bus gives no guarantee about which thread it emits on, so the view update is
                // posted to the UI thread.
                runOnUiThread(ProviderResultRunnable(kindList))
            }
        })
    }

    /**
     * 发送聊天内容
     * @param content 发送的聊天内容
     */
    private fun sendContentMsg(content: String) {
        // The sender and tour are read from SharedPreferences on every send, so a tour change
        // takes effect on the next message without refreshing any state.
        val textMsg = TextMsg(SharedPreferencesHelper.getInt(this, "userId"),
                SharedPreferencesHelper.getString(this, "tourId"),
                content)
        // Throws NullPointerException if no MainActivity2 instance exists, because the socket
        // connection is owned there.
        MainActivity2.getInstance()!!.socketManager.textMsg(textMsg)
    }

    /**
     * 发送聊天图片
     * @param content 发送的聊天图片地址
     */
    private fun sendImage(content: String) {
        // Images use the same TextMsg shape as text, with the image address as the content. Only
        // the socket call differs.
        val imageMsg = TextMsg(SharedPreferencesHelper.getInt(this, "userId"),
                SharedPreferencesHelper.getString(this, "tourId"),
                content)
        MainActivity2.getInstance()!!.socketManager.imageMsg(imageMsg)

    }

    /**
     * 分享出去
     */
    private fun showShare() {
        val oks = OnekeyShare()
        oks.setTitle(getString(R.string.share))
        oks.setTitleUrl("http://www.app-share.example/wshare.html")
        oks.setText("共享打车，新一代的拼车应用。可以线上约车也可以路边拦车，车辆类型不限，包括出租车、快车、专车、顺风车、共享汽车等")
        oks.setImageUrl("http://images.example/taxiplus.png")
        oks.setUrl("http://www.app-share.example/wshare.html")
        oks.setSite(getString(R.string.app_name))
        oks.setSiteUrl("http://www.app-share.example/wshare.html")

        oks.setCallback(ShareCallback())
        // 启动分享GUI
        oks.show(this)
    }

    private fun showExitDialog() {
        // A new Dialog replaces the field on every call. The button listeners read the field, so
        // they dismiss whichever dialog was shown last.
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the inflated layout's own background show, and
        // FLAG_DIM_BEHIND keeps the screen behind it dimmed.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val view = View.inflate(this, R.layout.dialog_is_exit, null) as LinearLayout
        dialog.setContentView(view)
        val btnSure = view.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the leave request is sent here. The result comes back on goOutTeamOb and is
                // handled by GoOutTeamResultConsumer.
                goOutTeam()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 退出车队
     */
    private fun goOutTeam() {
        val findOldTeam = FindOldTeam(SharedPreferencesHelper.getInt(this, "userId"),
                SharedPreferencesHelper.getString(this, "tourId"))
        MainActivity2.getInstance()!!.socketManager.goOutTeam(findOldTeam)
        // The progress dialog stays up until a leave result arrives.
        showProgressDialog("", true)
    }

    private fun goOutTeamResult() {
        goOutTeamOb.subscribe(GoOutTeamResultConsumer(this))
    }

    /**
     * super is not called, so the back key never closes the screen directly. Leaving the tour must
     * be confirmed first.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * 设置过滤条件
     */
    internal fun setFilterInfo() {
        SharedPreferencesHelper.getInt(this, "userId")
        SharedPreferencesHelper.getString(this, "tourId")
        SharedPreferencesHelper.getString(this, "nickname")
        showProgressDialog("", true)
        // The outcome comes back on setFilterInfoOb and is handled by SetFilterResultConsumer.
        setFilterResult()
    }

    private fun setFilterResult() {
        setFilterInfoOb.subscribe(SetFilterResultConsumer(this))
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoft() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard no matter how it was opened.
        inputMethodManager.hideSoftInputFromWindow(mMessageEdit.windowToken, 0)
    }

    override fun initMap(savedInstanceState: Bundle?) {
        mMapView.onCreate(savedInstanceState)
        aMap = mMapView.map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMapView.onCreate(savedInstanceState)
        aMap = mMapView.map
    }

    override fun findViewsById() {
        mStartText = findViewById<View>(R.id.start_text) as TextView
        mTvPay = findViewById<View>(R.id.tv_pay) as TextView
        mEndText = findViewById<View>(R.id.end_text) as TextView
        mMessageEdit = findViewById<View>(R.id.message_edit) as EditText
        mRouteImage = findViewById<View>(R.id.route_image) as ImageView
        mRouteGoImage = findViewById<View>(R.id.route_go_image) as ImageView
        mMsgList = findViewById<View>(R.id.msg_list) as RecyclerView
        mMenberList = findViewById<View>(R.id.member_list) as RecyclerView
        mMapView = findViewById<View>(R.id.map_view) as CPMapView
        mMapLayout = findViewById<View>(R.id.map_layout) as RelativeLayout
        mContentLayout = findViewById<View>(R.id.content_layout) as RelativeLayout
        mShrinkMemberImage = findViewById<View>(R.id.shrink_member_image) as ImageView
        mVpContains = findViewById<View>(R.id.vp_contains) as ViewPager
        pointLayout = findViewById<View>(R.id.iv_image) as LinearLayout
        voiceBtn = findViewById<View>(R.id.voice_btn) as AudioRecordButton
        ivVoice = findViewById<View>(R.id.iv_voice) as ImageView
        ivEmoji = findViewById<View>(R.id.iv_emoji) as ImageView
        // This must run after the views are bound and before any result method subscribes, because
        // every observable field is lateinit.
        register()
    }

    private fun register() {
        // Each integer key must match the one the socket layer posts to RxBus, or this observable
        // never emits.
        teamInfoOb = RxBus.getInstance().register(1201) // APP_TOUR_AUTO_MATCH
        oldTeamInfoOb = RxBus.getInstance().register(1202) // APP_TOUR_GET_TOUR
        teamInfoUpdateOb = RxBus.getInstance().register(2001) // SERVER_TOUR_UPDATE_INFO
        teamStartOb = RxBus.getInstance().register(1211) // APP_TOUR_STARTUP
        filterInfoOb = RxBus.getInstance().register(1204) // APP_TOUR_GET_FILTER
        setFilterInfoOb = RxBus.getInstance().register(1203) // APP_TOUR_SET_FILTER
        goOutTeamOb = RxBus.getInstance().register(1210) // APP_TOUR_LEAVE
        closeMemberOb = RxBus.getInstance().register(1207) // APP_TOUR_LEADER_CLOSE_SEAT
        openMemberOb = RxBus.getInstance().register(1208) // APP_TOUR_LEADER_OPEN_SEAT
        deleteMemberOb = RxBus.getInstance().register(1206) // APP_TOUR_LEADER_DEL_MEMBER
        textMsgOb = RxBus.getInstance().register(3004) // APP_CHAT_TEXT
        imageMsgOb = RxBus.getInstance().register(3005) // APP_CHAT_IMAGE
        voiceMsgOb = RxBus.getInstance().register(3006) // APP_CHAT_VOICE
        offlineMsgOb = RxBus.getInstance().register(3007) // APP_CHAT_OFFLINE_MSGS
        dissolveTeamOb = RxBus.getInstance().register(2003) // SERVER_TOUR_DEL
        addMemberOb = RxBus.getInstance().register(1209) // APP_TOUR_MORE_MEMBER
        payMoneyOb = RxBus.getInstance().register(2002) // SERVER_PAY_MONEY
    }
}
