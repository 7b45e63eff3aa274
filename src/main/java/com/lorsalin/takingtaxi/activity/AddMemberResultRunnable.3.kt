package com.lorsalin.takingtaxi.activity

import android.text.TextUtils

import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

import java.util.Arrays

class AddMemberResultRunnable(private val consumer: AddMemberResultConsumer,
                              private val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        val responseFlag = contentTeamInfo.code
        if (null == responseFlag || responseFlag != 0) {
            consumer.activity.showToast("小组已出发，不能携带队员")
            return
        }
        consumer.activity.teamInfo = contentTeamInfo.content ?: return
        consumer.activity.memberIdList = Arrays.asList(consumer.activity.teamInfo.seat1MemberId,
                consumer.activity.teamInfo.seat2MemberId, consumer.activity.teamInfo.seat3MemberId, consumer.activity.teamInfo.seat4MemberId)
        consumer.activity.memberNameList = Arrays.asList(consumer.activity.teamInfo.seat1MemberNickName,
                consumer.activity.teamInfo.seat2MemberNickName, consumer.activity.teamInfo.seat3MemberNickName, consumer.activity.teamInfo.seat4MemberNickName)
        consumer.activity.mFopList = Arrays.asList(consumer.activity.teamInfo.seat1FeeOffPercent,
                consumer.activity.teamInfo.seat2FeeOffPercent, consumer.activity.teamInfo.seat3FeeOffPercent, consumer.activity.teamInfo.seat4FeeOffPercent)
        consumer.activity.mDistance = Arrays.asList(consumer.activity.teamInfo.seat1MemberDistance,
                consumer.activity.teamInfo.seat2MemberDistance, consumer.activity.teamInfo.seat3MemberDistance, consumer.activity.teamInfo.seat4MemberDistance)
        consumer.activity.mIsPayed = Arrays.asList(consumer.activity.teamInfo.seat2Payed,
                consumer.activity.teamInfo.seat3Payed, consumer.activity.teamInfo.seat4Payed)
        consumer.activity.mNewPriceList = Arrays.asList(consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice,
                 consumer.activity.teamInfo.seat4NewPrice)
        consumer.activity.mOldPriceList = Arrays.asList(consumer.activity.teamInfo.seat2OldPrice,
                consumer.activity.teamInfo.seat3OldPrice, consumer.activity.teamInfo.seat4OldPrice)
        var ll = LatLong()
        ll.lat = consumer.activity.teamInfo.seat1MemberToWhereLat.toDouble()
        ll.lng = consumer.activity.teamInfo.seat1MemberToWhereLon.toDouble()
        consumer.activity.latLongMeberList.add(ll)
        if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
            ll = LatLong()
            ll.lat = consumer.activity.teamInfo.seat2MemberToWhereLat.toDouble()
            ll.lng = consumer.activity.teamInfo.seat2MemberToWhereLon.toDouble()
            consumer.activity.latLongMeberList.add(ll)
        }
        if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
            ll = LatLong()
            ll.lat = consumer.activity.teamInfo.seat3MemberToWhereLat.toDouble()
            ll.lng = consumer.activity.teamInfo.seat3MemberToWhereLon.toDouble()
            consumer.activity.latLongMeberList.add(ll)
        }
        if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
            ll = LatLong()
            ll.lat = consumer.activity.teamInfo.seat4MemberToWhereLat.toDouble()
            ll.lng = consumer.activity.teamInfo.seat4MemberToWhereLon.toDouble()
            consumer.activity.latLongMeberList.add(ll)
        }
        // Head images are downloaded off the UI thread
        Thread(Runnable {
            consumer.activity.mBitmapHeader = Arrays.asList(
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3])))
            )
            consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
        }).start()
        consumer.activity.setData(consumer.activity.teamInfo)
    }
}
