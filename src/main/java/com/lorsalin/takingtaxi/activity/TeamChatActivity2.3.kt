package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.FindFilterInfo
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.FindTeam
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable

class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {
    var presenter: TeamChatPresenter? = null
    lateinit var memberIdList: List<Int>
    lateinit var mNewPriceList: List<String>
    lateinit var mFopList: List<Int>
    private var start: String = ""
    private var end: String? = null
    private var mGoOutTime: String? = null
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    private lateinit var teamInfoOb: Observable<Any>

    private lateinit var teamInfoUpdateOb: Observable<Any>

    private lateinit var teamStartOb: Observable<Any>

    private lateinit var oldTeamInfoOb: Observable<Any>

    private lateinit var filterInfoOb: Observable<Any>

    private lateinit var mStartText: TextView

    private lateinit var mEndText: TextView

    private lateinit var mTvPay: TextView

    private lateinit var voiceMsgOb: Observable<Any>
    private lateinit var imageMsgOb: Observable<Any>

    private var mCity: String? = null

    private lateinit var tour: TeamInfo

    private var cpMapClient: CPMapClient? = null

    private var latLongList: ArrayList<LatLong> = ArrayList()

    private var carType: Int = 0

    private var nowPrice: String? = null

    private fun receiveImageMsg() {
        imageMsgOb.subscribe(ReceiveImageMsg(this))
    }

    private fun receiveVoiceMsg() {
        voiceMsgOb.subscribe(ReceiveVoiceMsg(this))
    }

    private fun location() {
        cpMapClient = CPMapClient(this)
        // The interval is in milliseconds: one fix every 10 seconds.
        cpMapClient!!.setInterval(10000)
        cpMapClient!!.start(object : CPMapClient.OnRequestLocation {
            override fun onLocationSuccess(aMapLocation: AMapLocation) {
                aMapLocation.getPoiName()
                val llm = LatLong()
                llm.lat = aMapLocation.getLatitude()
                llm.lng = aMapLocation.getLongitude()
                latLongList.add(llm)
                // The jump check starts only once three fixes exist. It then re-checks every
                // consecutive pair on each new fix, so the whole history is scanned every time.
                if (latLongList.size > 2) {
                    var i = 0
                    for (ll in latLongList) {
                        if (i < latLongList.size - 1) {
                            val distance: Float = AMapUtils.calculateLineDistance(
                                LatLng(
                                    latLongList[i].lat,
                                    latLongList[i].lng
                                ), LatLng(latLongList[i + 1].lat, latLongList[i + 1].lng)
                            )
                            // With 10 s between fixes, a gap over 1000 m between neighbours means
                            // more than 100 m/s, so tracking stops.
                            if (distance > 1000) {//偏差大于1000米直接退出
                                Logger.e("距离 = $distance")
                                cpMapClient!!.stop()
                                // Clearing the list means a later start rechecks only fresh fixes
                                // and none from before the jump.
                                latLongList.clear()
                                break
                            }
                        }
                        i++
                    }
                }
            }

            // Nothing here retries after a failure, so updates stay stopped until location() is
            // called again.
            override fun onLocationFailure(errorInfo: String) {
                Logger.e("定位失败 = $errorInfo")
                cpMapClient!!.stop()
            }
        })
    }

    private fun teamStart() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val task = SharedPreferencesHelper.getString(this, "tourId")
        val findOldTeam: FindOldTeam = FindOldTeam(userId, task)
        // The socket lives on MainActivity2, so its instance must exist here or this throws.
        MainActivity2.getInstance()!!.socketManager.teamStart(findOldTeam)
        // Each call subscribes again, so repeated calls add another observer to teamStartOb.
        teamStartResult()
    }

    private fun teamStartResult() {
        teamStartOb.subscribe(TeamStartResult(this))
    }

    private fun getFilter() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val findOldTeam: FindFilterInfo = FindFilterInfo(userId)
        MainActivity2.getInstance()!!.socketManager.findFilterInfo(findOldTeam)
        showProgressDialog("", true)
        getFilterResult()
    }

    private fun getFilterResult() {
        filterInfoOb.subscribe(GetFilterResult(this))
    }

    private fun getTeamInfo() {
        val intent: Intent = intent
        // This throws if the intent carries no extras or no TeamInfo under "tour".
        tour = intent.extras!!.getSerializable("tour") as TeamInfo
        if (tour != null) {
            setData(tour)
        } else {
            finish()
        }
    }

    private fun getOldTeam() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val task = SharedPreferencesHelper.getString(this, "tourId")
        val findOldTeam: FindOldTeam = FindOldTeam(userId, task)
        // Without a live MainActivity2 there is no socket, so the main screen is restarted and
        // this one closes.
        if (MainActivity2.getInstance() != null) {
            MainActivity2.getInstance()!!.socketManager.findOldTeam(findOldTeam)
            showProgressDialog("", true)
            oldTeamInfoResults()
        } else {
            startActivity(MainActivity2::class.java)
            finish()
        }
    }

    fun oldTeamInfoResults() {
        oldTeamInfoOb.subscribe(OldTeamInfoResults(this))
    }

    private fun teamInfoUpdateResults() {
        teamInfoUpdateOb.subscribe(TeamInfoUpdateResults(this))
    }

    private fun teamInfoResults() {
        teamInfoOb.subscribe(TeamInfoResults(this))
    }

    fun setData(mTeamInfoBean: TeamInfo) {
        val userId: Int = SharedPreferencesHelper.getInt(applicationContext, "userId")
        // memberIdList and mNewPriceList must be initialised before this runs. memberIdList must
        // be at least as long as mFopList, or indexing throws.
        for (i in mFopList.indices) {
            if (userId == memberIdList[i]) {
                // Index 0 of memberIdList is the leader, who collects the fare rather than paying.
                if (userId == memberIdList[0]) {//队长的成员ID是用户的，就是自己
                    TextUtils.isEmpty(mTeamInfoBean.seat1NewPrice)
                    mTvPay.text = "收钱"
                } else {//队员
                    // mNewPriceList has no leader entry, so it is shifted by one. For example, the
                    // member at index 2 reads price index 1.
                    nowPrice = mNewPriceList[i - 1]
                    mTvPay.text = "支付"
                }
            }
        }
        mStartText.text = mTeamInfoBean.fromWhere
        mEndText.text = mTeamInfoBean.seat1MemberToWhere
        carType = mTeamInfoBean.carType
        // presenter must be set before setData. Member data is requested only after the presenter
        // holds the new team info.
        presenter!!.setData(mTeamInfoBean)
        presenter!!.obtainMember()
    }

    /**
     * startPoint and endPoint must be set before calling this, or the !! accesses throw.
     * Coordinates go out as strings, longitude before latitude.
     */
    private fun getTeam() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val nickName = SharedPreferencesHelper.getString(this, "nickname")

        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$userId")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$nickName")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$mGoOutTime")

        if (TextUtils.isEmpty(mGoOutTime)) {
            val findTeam =
                FindTeam(
                    userId,
                    0,
                    nickName,
                    mGoOutTime,
                    start,
                    startPoint!!.longitude.toString(),
                    startPoint!!.latitude.toString(),
                    end,
                    endPoint!!.longitude.toString(),
                    endPoint!!.latitude.toString(),
                    mCity,
                    0
                )
            MainActivity2.getInstance()!!.socketManager.findTeam(findTeam)

        } else {
            val findTeam =
                FindTeam(
                    userId, 0, nickName, mGoOutTime, start,
                    startPoint!!.longitude.toString(),
                    startPoint!!.latitude.toString(),
                    end,
                    endPoint!!.longitude.toString(),
                    endPoint!!.latitude.toString(),
                    mCity, 0
                )
            MainActivity2.getInstance()!!.socketManager.findTeam(findTeam)
        }
        showProgressDialog("", true)
    }
}
