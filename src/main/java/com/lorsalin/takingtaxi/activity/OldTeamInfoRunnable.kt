/*
 * Applies a team-info result to TeamChatActivity on the UI thread. A missing or non-zero code
 * finishes the activity; otherwise the team content is stored and spread into per-seat lists on
 * the activity. Seat 1's destination is always added to the coordinate list, and seats 2 to 4 only
 * when their latitude text is non-empty. A new thread then builds four rounded avatar bitmaps and
 * asks the activity to show the presenter's start points. Meanwhile the tourId is saved to shared
 * preferences, and requestOfflineMsg and setData are called.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils

import com.amap.api.maps.model.LatLng
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

class OldTeamInfoRunnable(
    private val consumer: OldTeamInfoConsumer,
    private val contentTeamInfo: ContentTeamInfo
) : Runnable {

    override fun run() {

        consumer.activity.closeProgressDialog()

        val code: Int? = contentTeamInfo.code
        // A null code is handled the same as a non-zero one: the dialog is already closed and the
        // activity is finished.
        if (code == null || code != 0) {
            consumer.activity.finish()
            return
        }

        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        val activity = consumer.activity

        // 获取团队信息
        if (null == contentTeamInfo.content) {
            // With code 0 but no content, the activity stays open and none of its lists change.
            return
        } else {
            activity.teamInfo = contentTeamInfo.content!!

        }
        // The member, name, fee and distance lists hold seats 1 to 4 at indexes 0 to 3, while the
        // paid and price lists start at seat 2, so their index 0 is seat 2.
        activity.memberIdList = listOf(
            activity.teamInfo.seat1MemberId,
            activity.teamInfo.seat2MemberId,
            activity.teamInfo.seat3MemberId,
            activity.teamInfo.seat4MemberId
        )
        // 成员列表
        activity.memberNameList = listOf(
            activity.teamInfo.seat1MemberNickName,
            activity.teamInfo.seat2MemberNickName,
            activity.teamInfo.seat3MemberNickName,
            activity.teamInfo.seat4MemberNickName
        )
        // 手续费
        activity.mFopList = listOf(
            activity.teamInfo.seat1FeeOffPercent,
            activity.teamInfo.seat2FeeOffPercent,
            activity.teamInfo.seat3FeeOffPercent,
            activity.teamInfo.seat4FeeOffPercent

        )

        // 距离
        activity.mDistance = listOf(
            activity.teamInfo.seat1MemberDistance,
            activity.teamInfo.seat2MemberDistance,
            activity.teamInfo.seat3MemberDistance,
            activity.teamInfo.seat4MemberDistance
        )

        // 成员是否付款
        activity.mIsPayed = listOf(
            activity.teamInfo.seat2Payed,
            activity.teamInfo.seat3Payed,
            activity.teamInfo.seat4Payed
        )

        // 新价格
        activity.mNewPriceList = listOf(
            activity.teamInfo.seat2NewPrice,
            activity.teamInfo.seat3NewPrice,
            activity.teamInfo.seat4NewPrice
        )

        // 旧价格
        activity.mOldPriceList = listOf(
            activity.teamInfo.seat2OldPrice,
            activity.teamInfo.seat3OldPrice,
            activity.teamInfo.seat4OldPrice

        )


        // 第一个成员经纬度
        val ll = LatLong()
        ll.lat = activity.teamInfo.seat1MemberToWhereLat.toDouble()
        ll.lng = activity.teamInfo.seat1MemberToWhereLon.toDouble()
        activity.latLongMeberList.add(ll)

        // 第二个成员经纬度
        if (!TextUtils.isEmpty(activity.teamInfo.seat2MemberToWhereLat)) {
            val ll1 = LatLong()
            ll1.lat = activity.teamInfo.seat2MemberToWhereLat.toDouble()
            ll1.lng = activity.teamInfo.seat2MemberToWhereLon.toDouble()
            activity.latLongMeberList.add(ll1)
        }

        // 第三个成员经纬度
        if (!TextUtils.isEmpty(activity.teamInfo.seat3MemberToWhereLat)) {
            val ll1 = LatLong()
            ll1.lat = activity.teamInfo.seat3MemberToWhereLat.toDouble()
            ll1.lng = activity.teamInfo.seat3MemberToWhereLon.toDouble()
            activity.latLongMeberList.add(ll1)
        }

        // 第四个成员经纬度
        if (!TextUtils.isEmpty(activity.teamInfo.seat4MemberToWhereLat)) {
            val ll1 = LatLong()
            ll1.lat = activity.teamInfo.seat4MemberToWhereLat.toDouble()
            ll1.lng = activity.teamInfo.seat4MemberToWhereLon.toDouble()
            activity.latLongMeberList.add(ll1)
        }


        // Code after start() does not wait for this thread, so mBitmapHeader may still be unset
        // when setData runs.
        Thread {
            activity.mBitmapHeader = listOf(
                MyBitmapUtil.getInstance()
                    .makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(
                            HeadImageUrl.getUrl(
                                activity.memberIdList[0]
                            )
                        )
                    ),
                MyBitmapUtil.getInstance()
                    .makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(
                            HeadImageUrl.getUrl(
                                activity.memberIdList[1]
                            )
                        )
                    ),
                MyBitmapUtil.getInstance()
                    .makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(
                            HeadImageUrl.getUrl(
                                activity.memberIdList[2]
                            )
                        )
                    ),
                MyBitmapUtil.getInstance()
                    .makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(
                            HeadImageUrl.getUrl(
                                activity.memberIdList[3]
                            )
                        )
                    )
            )

            // 显示开始地点
            val mapStartList: List<LatLng> = activity.presenter!!.mapStartList
            // Runs on the background thread only after all four avatars have been built, not on
            // the UI thread.
            activity.showMapStartPoint(mapStartList)


        }.start()

        // 保存tourId
        Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = ${activity.teamInfo.tourId}")
        // This stored tourId is what GoOutTeamResultRunnable overwrites and what
        // PayMoneyResultRunnable reads back to request the team again.
        SharedPreferencesHelper.putString(
            activity,
            "tourId",
            activity.teamInfo.tourId
        )

        // 获取离线的消息
        activity.requestOfflineMsg()

        // 设置数据
        activity.setData(activity.teamInfo)

        SharedPreferencesHelper.getInt(activity, "userId")
    }
}
