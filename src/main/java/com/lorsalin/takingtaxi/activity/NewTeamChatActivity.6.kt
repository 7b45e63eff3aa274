package com.lorsalin.takingtaxi.activity

import android.graphics.Bitmap
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.utils.TimeUtil
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

/**
 * Team chat screen: shows the team's route, start time, seats and the current user's price tip.
 */
class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private lateinit var mTvTeam: TextView
    private lateinit var mTvStart: TextView
    private lateinit var mTvPriceTip: TextView
    private lateinit var mTvPriceTip1: TextView
    private var mTourType = -1
    private lateinit var mIvQrcode: ImageView

    internal var presenter: TeamChatPresenter? = null

    private var mBitmapHeader: List<Bitmap>? = null

    lateinit var memberIdList: List<Int>
    lateinit var memberNameList: List<String>
    private var mTourId: String? = null
    private var mIsHead: Boolean? = null
    private var start: String? = null

    private lateinit var time_text: TextView

    private lateinit var latLongMeberList: ArrayList<LatLong>
    private lateinit var mFopList: List<Int>
    private var mDistance: List<Int>? = null
    private var mIsPayed: List<Int>? = null
    private var mNewPriceList: List<String>? = null
    private var mOldPriceList: List<String>? = null

    /**
     * Price tips depend on which of the four seats holds the current user; if none matches, both
     * tip views keep their previous state.
     */
    internal fun setData(teamInfo: TeamInfo) {
        val memberId = SharedPreferencesHelper.getInt(applicationContext, "userId")
        if (teamInfo.seat1MemberId == memberId) {
            //显示原价
            mTvPriceTip.text = "估计打车价"
            if (TextUtils.isEmpty(teamInfo.seat1OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE  //现身价
                mTvPriceTip1.visibility = View.GONE
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.visibility = View.VISIBLE  //原价
                mTvPriceTip1.text = "原估计打车价¥" + teamInfo.seat1OldPrice
                // Assigning flags replaces all of the paint's existing flags rather than adding
                // strike-through to them.
                mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }

        } else if (teamInfo.seat2MemberId == memberId) {
            // For seats 2–4 the struck-through line is always shown. It quotes the old price when
            // one exists; otherwise it quotes the new price.
            mTvPriceTip.text = "组团价"
            if (TextUtils.isEmpty(teamInfo.seat2OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat2NewPrice
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat2OldPrice
            }
            mTvPriceTip1.visibility = View.VISIBLE
            mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        } else if (teamInfo.seat3MemberId == memberId) {
            mTvPriceTip.text = "组团价"
            if (TextUtils.isEmpty(teamInfo.seat3OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat3NewPrice
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat3OldPrice
            }

            mTvPriceTip1.visibility = View.VISIBLE
            mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        } else if (teamInfo.seat4MemberId == memberId) {
            mTvPriceTip.text = "组团价"
            if (TextUtils.isEmpty(teamInfo.seat4OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat4NewPrice
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat4OldPrice
            }
            mTvPriceTip1.visibility = View.VISIBLE
            mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        mTourId = teamInfo.tourId
        mTourType = teamInfo.tourType

        memberIdList = listOf(teamInfo.seat1MemberId, teamInfo.seat2MemberId, teamInfo.seat3MemberId, teamInfo.seat4MemberId)
        memberNameList = listOf(teamInfo.seat1MemberNickName, teamInfo.seat2MemberNickName, teamInfo.seat3MemberNickName, teamInfo.seat4MemberNickName)
        mFopList = listOf(teamInfo.seat1FeeOffPercent, teamInfo.seat2FeeOffPercent, teamInfo.seat3FeeOffPercent, teamInfo.seat4FeeOffPercent)
        mDistance = listOf(teamInfo.seat1MemberDistance, teamInfo.seat2MemberDistance, teamInfo.seat3MemberDistance, teamInfo.seat4MemberDistance)
        // These three lists start at seat 2, so index 0 here matches index 1 of memberIdList.
        mIsPayed = listOf(teamInfo.seat2Payed, teamInfo.seat3Payed, teamInfo.seat4Payed)
        mNewPriceList = listOf(teamInfo.seat2NewPrice, teamInfo.seat3NewPrice, teamInfo.seat4NewPrice)
        mOldPriceList = listOf(teamInfo.seat2OldPrice, teamInfo.seat3OldPrice, teamInfo.seat4OldPrice)

        // Head status compares seat 1 with the AuthManager user id, while seat matching above uses
        // the id stored in shared preferences.
        mIsHead = teamInfo.seat1MemberId == AuthManager.instance.userInfo.userId
        var latLong: LatLong
        //设置用户经纬度
        if (!TextUtils.isEmpty(teamInfo.seat1MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat1MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat1MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(teamInfo.seat2MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat2MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat2MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(teamInfo.seat3MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat3MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat3MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(teamInfo.seat4MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat4MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat4MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }

        // Avatars are fetched over HTTP, so this must run off the main thread. The four bitmaps
        // follow the seat order of memberIdList.
        val background = Runnable {
            mBitmapHeader = listOf(
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![0]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![1]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![2]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![3]))))
            // Runs on the worker thread and reads presenter.mapStartList at that moment.
            showMapStartPoint(presenter!!.mapStartList)
        }
        Thread(background).start()
        // Persists the current tour id for later lookups under "tourId".
        SharedPreferencesHelper.putString(this, "tourId", teamInfo.tourId)

        //占位成员
        for ((i, fop) in mFopList.withIndex()) {
            //判断自己是否在团里面
            if (memberId == memberIdList!![i]) {
                memberIdList!![0]
            }
        }
        if (TextUtils.isEmpty(teamInfo.startTime)) {
            time_text.text = "现在出发"
        } else {
            // A five-character start time is shown verbatim; any other non-empty value goes
            // through TimeUtil.getStartTime.
            if (teamInfo.startTime.length == 5) {
                time_text.text = teamInfo.startTime
            } else {
                time_text.text = TimeUtil.getStartTime(teamInfo.startTime)
            }
        }
        mTvTeam.text = teamInfo.tourName
        mTvStart.text = teamInfo.seat1MemberFromWhere + " --- " + teamInfo.seat1MemberToWhere

        presenter!!.setData(teamInfo)
        // The QR code is only made visible for tour type 1; other types leave its visibility
        // unchanged.
        if (teamInfo.tourType == 1) {
            mIvQrcode.visibility = View.VISIBLE
        }
        // Members are requested only after the presenter has received this team info.
        presenter!!.obtainMember()


    }


}
