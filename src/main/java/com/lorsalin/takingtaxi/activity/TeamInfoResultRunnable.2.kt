/*
 * Applies the first team-info response on the UI thread. TeamInfoResultConsumer creates this
 * runnable and posts it, and every step goes through consumer.activity. When the code is 0, the
 * runnable copies the per-seat fields into the activity's index-aligned lists and appends the
 * destination coordinates. It then starts a thread that loads avatars and shows start points,
 * stores tourId, and finally calls requestOfflineMsg and setData.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils

import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

class TeamInfoResultRunnable: Runnable {
    private var consumer: TeamInfoResultConsumer
    private var contentTeamInfo: ContentTeamInfo
    constructor(consumer: TeamInfoResultConsumer, contentTeamInfo: ContentTeamInfo) {
        this.consumer = consumer
        this.contentTeamInfo = contentTeamInfo
    }

    override fun run() {

        // Any other code only closes the progress dialog and leaves the rest of the activity untouched.
        if (contentTeamInfo.code == 0) {
            // The dialog is closed before the null check below, so a code-0 response with null
            // content still dismisses it.
            consumer.activity.closeProgressDialog()
            Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
            // The local name shadows the field with the unwrapped content. If the content is null,
            // the method returns and leaves the activity's lists unchanged.
            val contentTeamInfo = contentTeamInfo.content ?: return
            consumer.activity.teamInfo = contentTeamInfo
            // These four lists are index-aligned: index 0 is seat 1 and index 3 is seat 4. So
            // memberIdList[i], memberNameList[i], mFopList[i] and mDistance[i] describe the same
            // member.
            consumer.activity
                 .memberIdList = listOf(consumer.activity.teamInfo.seat1MemberId, consumer.activity.teamInfo.seat2MemberId,
                 consumer.activity.teamInfo.seat3MemberId, consumer.activity.teamInfo.seat4MemberId)
             consumer.activity.memberNameList = listOf(consumer.activity.teamInfo.seat1MemberNickName, consumer.activity.teamInfo.seat2MemberNickName,
                     consumer.activity.teamInfo.seat3MemberNickName, consumer.activity.teamInfo.seat4MemberNickName)

             consumer.activity.mFopList = listOf(consumer.activity.teamInfo.seat1FeeOffPercent, consumer.activity.teamInfo.seat2FeeOffPercent,
                     consumer.activity.teamInfo.seat3FeeOffPercent, consumer.activity.teamInfo.seat4FeeOffPercent)

            consumer.activity.mDistance = listOf(consumer.activity.teamInfo.seat1MemberDistance, consumer.activity.teamInfo.seat2MemberDistance,
                    consumer.activity.teamInfo.seat3MemberDistance, consumer.activity.teamInfo.seat4MemberDistance)
            // These three lists start at seat 2, so index i means seat i+2 and matches
            // memberIdList[i+1]. Seat 1 has no paid flag or prices.
            consumer.activity.mIsPayed = listOf(consumer.activity.teamInfo.seat2Payed, consumer.activity.teamInfo.seat3Payed, consumer.activity.teamInfo.seat4Payed)
             consumer.activity.mNewPriceList = listOf(consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice, consumer.activity.teamInfo.seat4NewPrice)
             consumer.activity.mOldPriceList = listOf(consumer.activity.teamInfo.seat2OldPrice, consumer.activity.teamInfo.seat3OldPrice, consumer.activity.teamInfo.seat4OldPrice)

             val ll1 = LatLong()
             ll1.lat = consumer.activity.teamInfo.seat1MemberToWhereLat.toDouble()
             ll1.lng = consumer.activity.teamInfo.seat1MemberToWhereLon.toDouble()
             // Entries are appended to the activity's existing list. Each run adds one entry plus
             // one for each of seats 2 to 4 with a non-empty latitude; for example, seats 2 and 4
             // filled adds 3. Only the latitude is tested, and the paired longitude is parsed as
             // is.
             consumer.activity.latLongMeberList.add(ll1)
             if(!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
                 val ll2 = LatLong()
                 ll2.lat = consumer.activity.teamInfo.seat2MemberToWhereLat.toDouble()
                 ll2.lng = consumer.activity.teamInfo.seat2MemberToWhereLon.toDouble()
                 consumer.activity.latLongMeberList.add(ll2)
             }

             if(!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
                 val ll3 = LatLong()
                 ll3.lat = consumer.activity.teamInfo.seat3MemberToWhereLat.toDouble()
                 ll3.lng = consumer.activity.teamInfo.seat3MemberToWhereLon.toDouble()
                 consumer.activity.latLongMeberList.add(ll3)
             }
             if(!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
                 val ll4 = LatLong()
                 ll4.lat =consumer.activity.teamInfo.seat4MemberToWhereLat.toDouble()
                 ll4.lng = consumer.activity.teamInfo.seat4MemberToWhereLon.toDouble()
                 consumer.activity.latLongMeberList.add(ll4)
             }

             // The four avatar downloads run on a new thread, away from the UI thread.
             // memberIdList is read when that thread runs, and a null presenter makes the !! throw
             // on that thread.
             val getHeaderRunnable = Thread {
                 //获取头像
                 consumer.activity.mBitmapHeader = listOf(MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))),
                         MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))),
                         MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))),
                         MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3]))))
                 //显示起点
                 consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList);
             }
            getHeaderRunnable.start()

            // tourId is saved under the key "tourId" after the avatar thread has started and
            // before offline messages are requested.
            val tourId = consumer.activity.teamInfo.tourId
            Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = "+tourId)
            //保存tourId
             SharedPreferencesHelper.putString(consumer.activity, "tourId", tourId)

             // These two calls run only after every seat list and teamInfo above has been
             // assigned.
             consumer.activity.requestOfflineMsg()
             consumer.activity.setData(consumer.activity.teamInfo)

            val userId = SharedPreferencesHelper.getInt(consumer.activity, "userId")
        } else {
            consumer.activity.closeProgressDialog()
        }
    }

}
