package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.functions.Consumer

/**
 * Receives the team-info response and copies it into the activity's per-seat lists. The argument
 * must be a ContentTeamInfo, or the cast throws ClassCastException.
 */
class TeamInfoResultsConsumer(private val activity: TeamChatActivity2) : Consumer<Any> {

    override fun accept(any: Any?) {
        Logger.e("teamInfo = $any")
        val contentTeamInfo = any as ContentTeamInfo
        // The activity's fields and views are changed on the main thread, whatever thread delivers
        // the result.
        activity.runOnUiThread {
            // A null or nonzero code changes nothing and leaves the progress dialog open.
            if (contentTeamInfo.code != null && contentTeamInfo.code == 0) {

                activity.closeProgressDialog()

                Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
                if (contentTeamInfo.content == null) {
                    return@runOnUiThread
                }
                activity.teamInfo = contentTeamInfo.content!!
                /*+++++++++++++++++++++添加4个成员id++++++++++++++++++++*/
                activity.memberIdList = listOf(activity.teamInfo.seat1MemberId, activity.teamInfo.seat2MemberId, activity.teamInfo.seat3MemberId, activity.teamInfo.seat4MemberId)

                activity.memberNameList = listOf(activity.teamInfo.seat1MemberNickName, activity.teamInfo.seat2MemberNickName, activity.teamInfo.seat3MemberNickName, activity.teamInfo.seat4MemberNickName)

                activity.mFopList = listOf(activity.teamInfo.seat1FeeOffPercent, activity.teamInfo.seat2FeeOffPercent, activity.teamInfo.seat3FeeOffPercent, activity.teamInfo.seat4FeeOffPercent)
                activity.mDistance = listOf(activity.teamInfo.seat1MemberDistance, activity.teamInfo.seat2MemberDistance, activity.teamInfo.seat3MemberDistance, activity.teamInfo.seat4MemberDistance)
                // These three lists cover seats 2 to 4 only, so index 0 is seat 2.
                activity.mIsPayed = listOf(activity.teamInfo.seat2Payed, activity.teamInfo.seat3Payed, activity.teamInfo.seat4Payed)
                activity.mNewPriceList = listOf(activity.teamInfo.seat2NewPrice, activity.teamInfo.seat3NewPrice, activity.teamInfo.seat4NewPrice)
                activity.mOldPriceList = listOf(activity.teamInfo.seat2OldPrice, activity.teamInfo.seat3OldPrice, activity.teamInfo.seat4OldPrice)
                /////地图
                var latLong = LatLong()
                // Seat 1's destination is always parsed. An empty or non-numeric string throws
                // NumberFormatException.
                latLong.lat = activity.teamInfo.seat1MemberToWhereLat.toDouble()
                latLong.lng = activity.teamInfo.seat1MemberToWhereLon.toDouble()
                activity.latLongMeberList.add(latLong)
                // Empty seats are skipped, so list position is not seat number. With seats 1, 2
                // and 4 filled, index 2 is seat 4.
                if (!TextUtils.isEmpty(activity.teamInfo.seat2MemberToWhereLat)) {
                    val latLong1 = LatLong()
                    latLong1.lat = activity.teamInfo.seat2MemberToWhereLat.toDouble()
                    latLong1.lng = activity.teamInfo.seat2MemberToWhereLon.toDouble()
                    activity.latLongMeberList.add(latLong1)
                }
                if (!TextUtils.isEmpty(activity.teamInfo.seat3MemberToWhereLat)) {
                    val latLong1 = LatLong()
                    latLong1.lat = activity.teamInfo.seat3MemberToWhereLat.toDouble()
                    latLong1.lng = activity.teamInfo.seat3MemberToWhereLon.toDouble()
                    activity.latLongMeberList.add(latLong1)
                }
                if (!TextUtils.isEmpty(activity.teamInfo.seat4MemberToWhereLat)) {
                    val latLong1 = LatLong()
                    latLong1.lat = activity.teamInfo.seat4MemberToWhereLat.toDouble()
                    latLong1.lng = activity.teamInfo.seat4MemberToWhereLon.toDouble()
                    activity.latLongMeberList.add(latLong1)
                }


                // Avatars are fetched and rounded off the main thread. The map start points are
                // shown only after all four are built.
                Thread(Runnable {
                    activity.mBitmapHeader = listOf(
                            MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[0])))
                            , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[1])))
                            , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[2])))
                            , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[3]))))
                    val mapStartList = activity.presenter!!.mapStartList
                    activity.showMapStartPoint(mapStartList)
                }).start()
                Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = ${activity.teamInfo.tourId}")
                // Stored under "tourId" before offline messages are requested.
                SharedPreferencesHelper.putString(activity, "tourId", activity.teamInfo.tourId);

                /** 请求离线数据  */
                activity.requestOfflineMsg();
                activity.setData(activity.teamInfo)
                SharedPreferencesHelper.getInt(activity, "userId")
            }
        }
    }

}
