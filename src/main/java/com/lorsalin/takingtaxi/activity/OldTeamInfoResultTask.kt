/*
 * Applies a fetched team-info response to TeamChatActivity2 on the UI thread. A null or nonzero
 * code finishes the activity, and null content just returns. Otherwise it stores the content as
 * teamInfo, spreads the seat fields into per-seat lists, and collects destination points. A
 * background thread then loads four rounded head images and hands them back to draw the map start
 * points.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils

import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

internal class OldTeamInfoResultTask(private val activity: TeamChatActivity2,
                                     private val contentTeamInfo: ContentTeamInfo) : Runnable {
    override fun run() {
        activity.closeProgressDialog()
        // Both a null code and a nonzero code end the screen, after the progress dialog above has
        // been closed.
        if (contentTeamInfo.code == null || contentTeamInfo.code != 0) {
            activity.finish()
            return
        }
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        val content = contentTeamInfo.content
        if (content == null) {
            return
        }
        activity.teamInfo = content
        // Index i holds seat i+1, so these four-element lists line up with each other and with the
        // head image list built below.
        activity.memberIdList =
                listOf(activity.teamInfo.seat1MemberId, activity.teamInfo.seat2MemberId, activity.teamInfo.seat3MemberId, activity.teamInfo.seat4MemberId)
        activity.memberNameList =
                listOf(activity.teamInfo.seat1MemberNickName, activity.teamInfo.seat2MemberNickName,
                        activity.teamInfo.seat3MemberNickName,
                        activity.teamInfo.seat4MemberNickName)
        activity.mFopList =
                listOf(activity.teamInfo.seat1FeeOffPercent, activity.teamInfo.seat2FeeOffPercent,
                        activity.teamInfo.seat3FeeOffPercent, activity.teamInfo.seat4FeeOffPercent)
        activity.mDistance =
                listOf(activity.teamInfo.seat1MemberDistance, activity.teamInfo.seat2MemberDistance,
                        activity.teamInfo.seat3MemberDistance, activity.teamInfo.seat4MemberDistance)
        // Payment and price lists start at seat 2, so index 0 here means seat 2, and seat 1 has no
        // entry.
        activity.mIsPayed =
                listOf(activity.teamInfo.seat2Payed, activity.teamInfo.seat3Payed, activity.teamInfo.seat4Payed)
        activity.mNewPriceList =
                listOf(activity.teamInfo.seat2NewPrice, activity.teamInfo.seat3NewPrice, activity.teamInfo.seat4NewPrice)
        activity.mOldPriceList =
                listOf(activity.teamInfo.seat2OldPrice, activity.teamInfo.seat3OldPrice, activity.teamInfo.seat4OldPrice)
        // Seat 1 must carry a numeric destination, because it is parsed unconditionally, unlike
        // seats 2 to 4.
        var latLong = LatLong()
        latLong.lat = java.lang.Double.parseDouble(activity.teamInfo.seat1MemberToWhereLat)
        latLong.lng = java.lang.Double.parseDouble(activity.teamInfo.seat1MemberToWhereLon)
        activity.latLongMeberList.add(latLong)
        // Only the latitude is checked, so a later seat with a latitude must also have a
        // longitude. For example, seat 3 empty and seat 4 set gives the list [seat1, seat2,
        // seat4].
        if (!TextUtils.isEmpty(activity.teamInfo.seat2MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = java.lang.Double.parseDouble(activity.teamInfo.seat2MemberToWhereLat)
            latLong.lng = java.lang.Double.parseDouble(activity.teamInfo.seat2MemberToWhereLon)
            activity.latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(activity.teamInfo.seat3MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = java.lang.Double.parseDouble(activity.teamInfo.seat3MemberToWhereLat)
            latLong.lng = java.lang.Double.parseDouble(activity.teamInfo.seat3MemberToWhereLon)
            activity.latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(activity.teamInfo.seat4MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = java.lang.Double.parseDouble(activity.teamInfo.seat4MemberToWhereLat)
            latLong.lng = java.lang.Double.parseDouble(activity.teamInfo.seat4MemberToWhereLon)
            activity.latLongMeberList.add(latLong)
        }
        // Head images are downloaded off the UI thread
        val thread = Thread(Runnable {
            // Each of the four member ids is fetched in seat order, so headers index i matches
            // memberIdList index i.
            val headers = listOf(
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[0]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[1]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[2]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[3]))))
            // Activity fields are only touched back on the UI thread. The presenter must be
            // non-null by then to supply mapStartList.
            activity.runOnUiThread {
                activity.mBitmapHeader = headers
                activity.showMapStartPoint(activity.presenter!!.mapStartList)
            }
        })
        thread.start()
        // These steps run right after start(), so the tourId is saved and the data is bound before
        // the head images arrive.
        Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = " + activity.teamInfo.tourId)
        SharedPreferencesHelper.putString(activity, "tourId", activity.teamInfo.tourId)
        activity.requestOfflineMsg()
        activity.setData(activity.teamInfo)
        SharedPreferencesHelper.getInt(activity, "userId")
    }
}
