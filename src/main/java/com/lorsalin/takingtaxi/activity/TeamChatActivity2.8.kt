package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.model.MsgDirectionEnum
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.UpvoteDialog
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

// Click handling for the chat screen's buttons: emoji and voice toggles, route display,
// payment, photo, sending a message and sharing.
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.emoji_image -> {
                hideSoft()
                // enableEmoji == true means the emoji panel is closed. Opening it also closes the
                // voice panel and resets the voice icon, so at most one panel is visible.
                if (enableEmoji) {
                    enableEmoji = false
                    findViewById(R.id.emoji_layout).visibility = View.VISIBLE
                    enableVoice = true
                    findViewById(R.id.record_voice_layout).visibility = View.GONE
                    ivVoice.setImageResource(R.drawable.team_voice)
                    ivEmoji.setImageResource(R.drawable.team_emoji_1)
                } else {
                    enableEmoji = true
                    findViewById(R.id.emoji_layout).visibility = View.GONE
                    ivEmoji.setImageResource(R.drawable.team_emoji)
                }
            }
            R.id.location_image -> {
                // Redraws whichever view isRoute selects. Only route_go_image and route_image
                // change isRoute.
                if (isRoute) {
                    presenter!!.calculateDriveRoute()
                    mRouteGoImage.visibility = View.GONE
                    mRouteImage.visibility = View.VISIBLE
                    presenter!!.onCalculateRouteSuccess()
                } else {
                    val list = presenter!!.mapStartList
                    showMapStartPoint(list)
                    mRouteImage.visibility = View.GONE
                    mRouteGoImage.visibility = View.VISIBLE
                }
            }
            R.id.pay_image -> {
                hideSoft()
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                // carType 6 and 7 skip the percentage valuation. The first member opens the
                // valuation rules, and the others pay a metered fare by distance.
                if (carType == 6 || carType == 7) {
                    if (userId == memberIdList[0]) {
                        val b = Bundle()
                        b.putInt("type", 4)
                        startActivity(ValuationRuleActivity::class.java, b)
                    } else {
                        // If the user is not in memberIdList, lat and lng stay 0.0 and the
                        // distance is measured to (0, 0). The loop has no break, so the last
                        // matching index wins.
                        var lat = 0.0
                        var lng = 0.0
                        val len2 = memberIdList.size
                        for (i in 0 until len2) {
                            if (userId == memberIdList[i]) {
                                val latLong = latLongMeberList[i]
                                lat = latLong.lat
                                lng = latLong.lng
                            }
                        }
                        val mfdistance = AMapUtils.calculateLineDistance(
                            LatLng(teamInfo.fromWhereLat.toDouble(), teamInfo.fromWhereLon.toDouble()),
                                LatLng(lat, lng))

                        Logger.e("距离 = " + mfdistance)
                        // A zero distance means the user's recorded point equals the start point,
                        // and payment is refused.
                        if (mfdistance > 0) {
                            val b = Bundle()
                            b.putInt("targetId", memberIdList[0])
                            b.putFloat("distance", mfdistance)
                            b.putString("name", teamInfo.seat1MemberNickName)
                            startActivity(MeteredFreeActivity::class.java, b)
                        } else {
                            showToast("距离太近了，不能支付")
                        }
                    }
                } else {
                    var lat = 0.0
                    var lng = 0.0

                    val userId = SharedPreferencesHelper.getInt(this, "userId")
                    val len2 = memberIdList.size
                    for (i in 0 until len2) {
                        if (userId == memberIdList[i]) {
                            val latLong = latLongMeberList[i]
                            lat = latLong.lat
                            lng = latLong.lng
                        }
                    }
                    val mfdistance = AMapUtils.calculateLineDistance(LatLng(teamInfo.fromWhereLat.toDouble(), teamInfo.fromWhereLon.toDouble()),
                            LatLng(lat, lng))
                    val routeDistance = AMapUtils.calculateLineDistance(LatLng(teamInfo.fromWhereLat.toDouble(), teamInfo.fromWhereLon.toDouble()),
                            LatLng(teamInfo.seat1MemberToWhereLat.toDouble(), teamInfo.seat1MemberToWhereLon.toDouble()))

                    val b = Bundle()
                    b.putInt("precent", mPrecent)
                    b.putInt("targetId", memberIdList[0])
                    b.putInt("carType", carType)
                    // Fraction of the captain's straight-line trip covered from the start point to
                    // this user. For example, 2000 m / 8000 m gives 0.25. If the captain's
                    // destination equals the start point, routeDistance is 0 and the float
                    // division gives Infinity or NaN rather than throwing.
                    b.putDouble("routePrecent", (mfdistance / routeDistance).toDouble())
                    b.putString("name", teamInfo.seat1MemberNickName)
                    startActivity(ValuationActivity::class.java, b)
                }
            }
            R.id.photo_image -> {
                statusBarBlack()
                uploadType = 1
                presenter!!.showPhotoPop()
            }
            R.id.route_go_image -> {
                presenter!!.calculateDriveRoute()
                mRouteGoImage.visibility = View.GONE
                mRouteImage.visibility = View.VISIBLE
                presenter!!.onCalculateRouteSuccess()
                isRoute = true
            }
            R.id.route_image -> {
                val routeList = presenter!!.mapStartList
                showMapStartPoint(routeList)
                mRouteImage.visibility = View.GONE
                mRouteGoImage.visibility = View.VISIBLE
                isRoute = false
            }
            R.id.send_layout -> {
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                val name = SharedPreferencesHelper.getString(this, "nickname")
                var content = mMessageEdit.text.toString()
                // Strips spaces and control characters at both ends, so whitespace-only input
                // sends nothing.
                content = content.trim { it <= ' ' }
                if (content.isEmpty()) {
                    return
                }
                // The input is cleared and the message is added to the list locally before
                // sendContentMsg is called, so it appears without waiting on the network.
                mMessageEdit.setText("")
                val list = ArrayList<IMMessage>()
                val message = IMMessage()
                message.content = content
                message.direction = MsgDirectionEnum.Out
                message.msgType = MsgTypeEnum.text
                message.name = name
                message.resId = R.mipmap.team_member1
                message.headUrl = HeadImageUrl.getUrl(userId)
                list.add(message)
                // The adapter is created lazily on the first send. stackFromEnd keeps a short list
                // anchored to the bottom like a chat.
                if (mAdapter == null) {
                    mAdapter = MsgDetailAdapter(this@TeamChatActivity2, list)
                    val mLayoutManager = LinearLayoutManager(this@TeamChatActivity2)
                    mLayoutManager.stackFromEnd = true
                    mMsgList.layoutManager = mLayoutManager
                    mMsgList.adapter = mAdapter
                    mMsgList.scrollToPosition(list.size - 1)
                } else {
                    mAdapter!!.addAllLast(list)
                    // itemCount - 1 is the message just appended.
                    mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
                }
                sendContentMsg(content)
            }
            R.id.share_image -> {
                hideSoft()
                showShare()
            }
            R.id.shrink_member_image -> {
                if (mContentLayout.visibility == View.VISIBLE) {
                    mContentLayout.visibility = View.GONE
                    mShrinkMemberImage.setImageResource(R.mipmap.team_flexible_down)
                } else {
                    mContentLayout.visibility = View.VISIBLE
                    mShrinkMemberImage.setImageResource(R.mipmap.team_flexible_up)
                }
            }
            R.id.tv_pay -> {
                val userId = SharedPreferencesHelper.getInt(this, "userId")

                // memberIdList[0] is treated as the captain: the captain charges the others and
                // everyone else pays.
                if (userId == memberIdList[0]) {
                    val bundle = Bundle()
                    bundle.putSerializable("teamInfo", teamInfo)
                    startActivity(ChargeActivity::class.java, bundle)
                } else {
                    val userId = SharedPreferencesHelper.getInt(this, "userId")
                    val len2 = memberIdList.size
                    for (i in 0 until len2) {
                        if (userId == memberIdList[i]) {
                            // Members are offset by one in mIsPayed because the first member,
                            // handled by the branch above, has no entry. Member i's flag is at i -
                            // 1, and 1 means already paid.
                            if(mIsPayed[i - 1] == 1){//已经支付过了
                                Toast.makeText(this, "您已经支付过了！", Toast.LENGTH_SHORT).show()
                            }else{
                                val bundle = Bundle()
                                bundle.putString("nowPrice", nowPrice)
                                bundle.putInt("targetId", memberIdList[0])
                                bundle.putString("name", teamInfo.seat1MemberNickName)
                                // Request code 222 tags the result of this payment screen.
                                startActivityForResult(PayActivity::class.java, bundle, 222)
                            }
                        }
                    }
                }
            }
            R.id.tv_yue -> {
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                val tel = SharedPreferencesHelper.getString(this, "tel")
                // Only the first member may book a car. Anyone else gets a dialog that closes
                // itself after 1500 ms.
                if (userId == memberIdList[0]) {
                    val bundle = Bundle()
                    bundle.putString("startTime", teamInfo.startTime)
                    bundle.putString("fromWhereLon", teamInfo.fromWhereLon)
                    bundle.putString("fromWhereLat", teamInfo.fromWhereLat)
                    bundle.putString("fromWhere", teamInfo.fromWhere)
                    bundle.putString("toWhereLon", teamInfo.seat1MemberToWhereLon)
                    bundle.putString("toWhereLat", teamInfo.seat1MemberToWhereLat)
                    bundle.putString("toWhere", teamInfo.seat1MemberToWhere)
                    bundle.putString("tel", tel)

                    startActivity(DateCarActivity::class.java, bundle)
                } else {
                    val builder = UpvoteDialog.Builder(this)
                    builder.setContent("只有队长才能约车")
                    builder.setResId(R.mipmap.dates)
                    builder.create().show()
                    // Handler() binds to the looper of the calling thread, which is the main
                    // thread in a click callback, so dismiss runs there.
                    val mHandler = Handler()
                    mHandler.postDelayed({ builder.dismiss() }, 1500)
                }
            }
            R.id.voice_image -> {
                hideSoft()
                // Mirror of the emoji toggle: opening the voice panel closes the emoji panel.
                if (enableVoice) {
                    enableVoice = false
                    findViewById(R.id.record_voice_layout).visibility = View.VISIBLE
                    enableEmoji = true
                    findViewById(R.id.emoji_layout).visibility = View.GONE
                    ivVoice.setImageResource(R.drawable.team_voice_1)
                    ivEmoji.setImageResource(R.drawable.team_emoji)
                } else {
                    enableVoice = true
                    findViewById(R.id.record_voice_layout).visibility = View.GONE
                    ivVoice.setImageResource(R.drawable.team_voice)
                }
            }
        }
    }

    private var uploadType = 0
    private lateinit var mRouteImage: ImageView
    private lateinit var mRouteGoImage: ImageView
    /**
     * True while the drive route is displayed instead of the members' start points.
     */
    private var isRoute = false
    private lateinit var mShrinkMemberImage: ImageView
    private lateinit var mContentLayout: RelativeLayout
    lateinit var memberIdList: List<Int>
    private var carType: Int = 0
    /**
     * One entry per member after the first, indexed i - 1 for member i.
     */
    lateinit var mIsPayed: List<Int>
    private var nowPrice: String? = null
    /**
     * Parallel to memberIdList: entry i holds the location of member i.
     */
    var latLongMeberList: ArrayList<LatLong> = ArrayList()
    lateinit var teamInfo: TeamInfo
    var presenter: TeamChatPresenter? = null
    private var mAdapter: MsgDetailAdapter? = null
    private lateinit var mMessageEdit: EditText
    private lateinit var mMsgList: RecyclerView
    private lateinit var ivVoice: ImageView
    private lateinit var ivEmoji: ImageView
    /**
     * true means the panel is closed and the next tap opens it.
     */
    private var enableVoice = true
    private var enableEmoji = true
    /**
     * Sent to ValuationActivity under the key "precent".
     */
    private var mPrecent = 0//距离的百分比
}
