package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import com.amap.api.maps.model.LatLng
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.FindTeam
import com.lorsalin.takingtaxi.vo.TeamTour
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable

class NewTeamChatActivity : BaseActivity(), View.OnClickListener, TeamChatContract.View {

    private var isScan = false
    private var team: TeamTour? = null
    private var maxDistance: Int = 0
    /**
     * 用来区分马上搭和预约搭
     */
    var tourType = 0
    private var start: String? = null
    private var end: String? = null
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    private var mGoOutTime: String? = null
    private var mCity: String? = null
    var tourId: String? = null

    private fun register() {
        // Each observable is keyed by the number passed to register. 1206 is registered twice, for
        // deleteMemberOb and deleteOb.
        resultOb = RxBus.getInstance().register(1089)
        teamInfoOb = RxBus.getInstance().register(1201)
        oldTeamInfoOb = RxBus.getInstance().register(1202)
        teamInfoUpdateOb = RxBus.getInstance().register(2001)
        teamStartOb = RxBus.getInstance().register(1211)
        filterInfoOb = RxBus.getInstance().register(1204)
        setFilterInfoOb = RxBus.getInstance().register(1203)
        goOutTeamOb = RxBus.getInstance().register(1210)
        closeMemberOb = RxBus.getInstance().register(1207)
        openMemberOb = RxBus.getInstance().register(1208)
        deleteMemberOb = RxBus.getInstance().register(1206)
        textMsgOb = RxBus.getInstance().register(3004)
        imageMsgOb = RxBus.getInstance().register(3005)
        voiceMsgOb = RxBus.getInstance().register(3006)
        offlineMsgOb = RxBus.getInstance().register(3007)
        dissolveTeamOb = RxBus.getInstance().register(2003)
        addMemberOb = RxBus.getInstance().register(1209)
        payMoneyOb = RxBus.getInstance().register(2002)
        deleteOb = RxBus.getInstance().register(1206)
        changeFeeOb = RxBus.getInstance().register(1219)
    }

    private lateinit var resultOb: Observable<Any>
    private lateinit var teamInfoOb: Observable<Any>
    private lateinit var oldTeamInfoOb: Observable<Any>
    private lateinit var teamInfoUpdateOb: Observable<Any>
    private lateinit var teamStartOb: Observable<Any>
    private lateinit var filterInfoOb: Observable<Any>
    private lateinit var setFilterInfoOb: Observable<Any>
    private lateinit var goOutTeamOb: Observable<Any>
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
    private lateinit var deleteOb: Observable<Any>
    private lateinit var changeFeeOb: Observable<Any>

    fun getOldTeam() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        // In scan mode the request always carries type 1, whatever tourType holds. getTeam applies
        // the same rule by overwriting tourType.
        val type = if (isScan) 1 else tourType
        val team = FindOldTeam(userId, tourId, type)
        // The socket is reached through MainActivity2. With no instance this screen cannot query,
        // so it opens MainActivity2 and closes itself.
        MainActivity2.getInstance()?.let {
            it.socketManager.findOldTeam(team)
            showProgressDialog("", true)
            oldTeamInfoResults()
        } ?: run {
            startActivity(MainActivity2::class.java)
            finish()
        }
    }


    @SuppressLint("CheckResult")
    private fun oldTeamInfoResults() {
        // The result is handled only through this subscription, which is made right after
        // findOldTeam is sent.
        oldTeamInfoOb.subscribe(object : DisposeDataListener<FindOldTeamResult>() {
            override fun onSuccess(obj: FindOldTeamResult?) {

                // A null success result leaves the progress dialog open and starts no team-info
                // listener.
                obj?.let {
                    dismissProgressDialog()
                    btn_oldteam_disslove.visibility = View.VISIBLE
                    teamInfoResults()
                }
            }

            override fun onFailue(reasonObj: Any?) {
                if (reasonObj is FindOldTeamReusltMsg) {
                    // Error code 2002 falls back to a fresh team search through getTeam. Other
                    // codes only show a toast, and reasons of any other type are ignored.
                    if (reasonObj.errorCode == 2002) {
                        if (isScan)
                            showToast(this@NewTeamChatActivity, "扫码没有原拼车")
                        getTeam()
                    } else {

                        showToast(this@NewTeamChatActivity, "返回数据异常")
                    }
                }
            }
        })
    }

    private fun getTeam() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val nickname = SharedPreferencesHelper.getString(this, "nickname")
        // Scan mode overwrites tourType for the rest of this activity, not just for this request.
        if (isScan)
            tourType = 1
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$userId")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$nickname")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$mGoOutTime")
        // startPoint and endPoint must be set by this point, because the requests below
        // dereference them with !!.
        initPoint()
        initData()
        if (TextUtils.isEmpty(mGoOutTime)) {
            val team = FindTeam(
                userId,
                maxDistance,
                nickname,
                mGoOutTime,
                start,
                startPoint!!.longitude.toString(),
                startPoint!!.latitude.toString(),
                end,
                endPoint!!.longitude.toString(),
                endPoint!!.latitude.toString(),
                mCity,
                tourType,
                tourId
            )
            // Unlike getOldTeam, this asserts the instance exists and throws if MainActivity2 has
            // none.
            MainActivity2.getInstance()!!.socketManager.findTeam(team)
        } else {
            val team = FindTeam(
                userId,
                maxDistance,
                nickname,
                mGoOutTime,
                start,
                startPoint!!.longitude.toString(),
                startPoint!!.latitude.toString(),
                end,
                endPoint!!.longitude.toString(),
                endPoint!!.latitude.toString(),
                mCity,
                tourType,
                tourId
            )
            MainActivity2.getInstance()!!.socketManager.findTeam(team)
        }
        // This dialog is dismissed by the callbacks in teamInfoResults.
        showProgressDialog("", true)
    }

    @SuppressLint("CheckResult")
    private fun teamInfoResults() {
        teamInfoOb.subscribe(object : DisposeDataListener<TeamContactResult>() {
            override fun onSuccess(obj: TeamContactResult?) {
                dismissProgressDialog()
                tag = 1
                // This check runs after the dismiss but before a new dialog is shown, so no dialog
                // is opened on a finishing or destroyed activity.
                if (this@NewTeamChatActivity.isFinishing || this@NewTeamChatActivity.isDestroyed) return
                showProgressDialog("")
                // obj is asserted non-null, so a null success result throws here.
                team = obj!!.tourTeam
                btn_contact_kiss_button.visibility = View.VISIBLE

            }

            override fun onFailue(reasonObj: Any?) {
                dismissProgressDialog()
                if (reasonObj is TeamContactReusltMsg) {
                    // Error code 5003 swaps the list for the not-found tips and button.
                    if (reasonObj.errorCode == 5003) {
                        cannt_find_tips.visibility = View.VISIBLE
                        cannt_find_button.visibility = View.VISIBLE
                        recycler.visibility = View.GONE
                    } else {
                        Logger.e(">>>>>>>>>>>>>>>>返回team 信息 失败")
                        showToast(this@NewTeamChatActivity, "返回数据异常~")
                    }
                } else
                    showToast(this@NewTeamChatActivity, "网络异常~")
            }
        })
    }
}
