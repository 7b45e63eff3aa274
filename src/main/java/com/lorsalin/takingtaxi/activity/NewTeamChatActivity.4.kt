package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.amap.api.maps.model.LatLng
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.TeamTour
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable

/**
 * Team chat screen: shows the map and chat for one tour and reacts to socket events delivered
 * through RxBus under numeric tags.
 */
class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener{
    lateinit var mMapView: CPMapView
    lateinit var mTitleView: TitleView
    private lateinit var mRlBottom: RelativeLayout
    private lateinit var mLlMain: LinearLayout

    private var cpMapClient: CPMapClient? = null
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    private var start: String? = null
    private lateinit var end: String
    private lateinit var mCity: String
    private var mGoOutTime: String? = null
    var tourId: String? = null
    lateinit var presenter: TeamChatPresenter
    private var emojis: List<List<ChatEmoji>>? = null
    var tourType = 0
    private var isScan = false
    private var fromType = 0
    private lateinit var team: TeamTour
    private var maxDistance = 0
    private lateinit var dialog: Dialog

    //座位号成员信息
    var memberIdList: List<Int?>? = null
    var memberNameList: List<String?>? = null

    private lateinit var resultOb: Observable<Any>
    private lateinit var teamInfoOb: Observable<Any>
    private lateinit var oldTeamInfoOb: Observable<Any>
    private lateinit var teamInfoUpdateOb: Observable<Any>
    private lateinit var teamStartOb: Observable<Any>
    private lateinit var filterInfoOb: Observable<Any>
    private lateinit var setFilterInfoOb: Observable<Any>
    private lateinit var goOutTeamOb: Observable<Any>
    private lateinit var dissolveTeamOb: Observable<Any>
    private lateinit var closeMemberOb: Observable<Any>
    private lateinit var openMemberOb: Observable<Any>
    private lateinit var deleteMemberOb: Observable<Any>
    private lateinit var addMemberOb: Observable<Any>
    private lateinit var payMoneyOb: Observable<Any>
    private lateinit var deleteOb: Observable<Any>
    private lateinit var changeFeeOb: Observable<Any>
    private lateinit var textMsgOb: Observable<Any>
    private lateinit var imageMsgOb: Observable<Any>
    private lateinit var voiceMsgOb: Observable<Any>
    private lateinit var offlineMsgOb: Observable<Any>

    override fun initWidget() {
        super.initWidget()
        tourType = intent.getIntExtra("tourType", 0)
        fromType = intent.getIntExtra("type", 0)

        // Only tourType 2 carries a "team" extra, and it must be a TeamTour or the cast throws;
        // other tour types get the filter button instead.
        if (tourType != 2) {
            mTitleView.setRightImg(R.mipmap.team_filter_bg)
        } else {
            team = intent.getSerializableExtra("team") as TeamTour
            // Index 0..3 maps to seats 1..4; an empty seat stays null in both lists, so the lists
            // always have four entries.
            memberIdList = listOf(team.seat1MemberId, team.seat2MemberId, team.seat3MemberId, team.seat4MemberId)
            memberNameList = listOf(team.seat1MemberNickName, team.seat2MemberNickName,
                    team.seat3MemberNickName, team.seat4MemberNickName)
        }
        mTitleView.setRightImg2(R.mipmap.seat_no_bg)
        controlKeyboardLayout(mLlMain, mRlBottom)
        presenter = TeamChatPresenter(this)
        emojis = FaceConversionUtil.getInstace()!!.emojiLists
        initViewPager()
        initPoint()
        initData()
        register()
        // An empty stored tourId means the user has no current team, so route and tour data come
        // from the intent; otherwise the existing team is reloaded.
        if (TextUtils.isEmpty(SharedPreferencesHelper.getString(this, "tourId"))) {
            isScan = intent.extras.getBoolean("isScan")
            // A scanned join hides the right title image.
            if (isScan) mTitleView.rightImg.visibility = View.GONE
            if (intent.extras != null) {
                startPoint = intent.extras.getParcelable<LatLng>("startPoint")
                endPoint = intent.extras.getParcelable<LatLng>("endPoint")
                start = intent.extras.getString("start")
                tourId = intent.extras.getString("tourId")
                end = intent.extras.getString("end")
                mCity = intent.extras.getString("city")
                mGoOutTime = intent.extras.getString("goOutTime")
                maxDistance = intent.extras.getInt("maxDistance")
                intent.extras.getString("time")
            } else {
                startPoint = intent.getParcelableExtra("startPoint")
                endPoint = intent.getParcelableExtra("endPoint")
                start = intent.getStringExtra("start")
                tourId = intent.getStringExtra("tourId")
                end = intent.getStringExtra("end")
                mCity = intent.getStringExtra("city")
                mGoOutTime = intent.getStringExtra("goOutTime")
                maxDistance = intent.getIntExtra("maxDistance", 0)
                intent.getStringExtra("time")
            }
            getTeam()
            teamInfoResults()
        } else {
            getOldTeam()
        }
        result()
        setListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
        // Every observable here is lateinit, so register() must have assigned them all before the
        // activity is destroyed. Each tag must match the one used when registering.
        RxBus.getInstance().unRegister(1089, resultOb)
        RxBus.getInstance().unRegister(1201, teamInfoOb)
        RxBus.getInstance().unRegister(1202, oldTeamInfoOb)
        RxBus.getInstance().unRegister(2001, teamInfoUpdateOb)
        RxBus.getInstance().unRegister(1211, teamStartOb)
        RxBus.getInstance().unRegister(1204, filterInfoOb)
        RxBus.getInstance().unRegister(1203, setFilterInfoOb)
        RxBus.getInstance().unRegister(1210, goOutTeamOb)
        RxBus.getInstance().unRegister(1207, closeMemberOb)
        RxBus.getInstance().unRegister(1208, openMemberOb)
        // Tag 1206 holds two observables, deleteMemberOb and deleteOb, and each is released
        // separately.
        RxBus.getInstance().unRegister(1206, deleteMemberOb)
        RxBus.getInstance().unRegister(3004, textMsgOb)
        RxBus.getInstance().unRegister(3005, imageMsgOb)
        RxBus.getInstance().unRegister(3006, voiceMsgOb)
        RxBus.getInstance().unRegister(3007, offlineMsgOb)
        RxBus.getInstance().unRegister(2003, dissolveTeamOb)
        RxBus.getInstance().unRegister(1209, addMemberOb)
        RxBus.getInstance().unRegister(2002, payMoneyOb)
        RxBus.getInstance().unRegister(1206, deleteOb)
        RxBus.getInstance().unRegister(1219, changeFeeOb)
        hideKeyboard()
        // The map client may never have been created, so stop it only if present.
        if (cpMapClient != null) {
            cpMapClient!!.stop()
        }
    }

    //弹出退出提示弹框
    private fun showExitDialog() {
        // A new Dialog is built on every call and replaces the previous reference.
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        // The transparent window background lets the layout draw its own shape, while
        // FLAG_DIM_BEHIND darkens the screen behind it.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this, R.layout.dialog_is_exit, null) as LinearLayout
        dialog.setContentView(root)
        val btnCancel = root.findViewById<View>(R.id.btn_cancel) as Button
        val btnSure = root.findViewById<View>(R.id.btn_sure) as Button
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        btnSure.setOnClickListener {
            // This only sends the request; the outcome arrives later on goOutTeamOb.
            goOutTeam()
            dialog.dismiss()
        }
        dialog.show()
    }

    //退出队伍
    private fun goOutTeamResult() {
        // Each call adds another subscriber, so this should run once.
        goOutTeamOb.subscribe(GoOutTeamResultConsumer(this))
    }

    private fun goOutTeam() {
        //发送退出队伍请求
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        // This local shadows the tourId field and takes the stored value rather than the intent's.
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        // A scanned join is always reported as type 1, whatever tourType holds.
        var type = if (isScan) 1 else tourType
        val team = FindOldTeam(userId, tourId, type)
        // MainActivity2 must still exist here, or the !! throws.
        MainActivity2.getInstance()!!.socketManager.goOutTeam(team)
        // The progress dialog covers the wait for the exit result.
        showProgressDialog("", true)
    }
}
