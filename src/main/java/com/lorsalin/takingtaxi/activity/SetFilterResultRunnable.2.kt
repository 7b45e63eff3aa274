package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.widget.Toast
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

internal class SetFilterResultRunnable(private val consumer: SetFilterResultConsumer,
                                       private val contentTeamInfo: ContentTeamInfo) : Runnable {

    override fun run() {
        // A null or non-zero code counts as failure, and the progress dialog stays open on this
        // path.
        if (contentTeamInfo.code == null || contentTeamInfo.code != 0) {
            consumer.activity.showToast("设置失败：" + contentTeamInfo.content)
            return
        }

        consumer.activity.closeProgressDialog()
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        // With null content this returns after the dialog closes, and teamInfo keeps its previous
        // value.
        consumer.activity.teamInfo = contentTeamInfo.content ?: return
        // These seat lists have four entries, and index 0 is seat 1.
        consumer.activity.memberIdList = listOf(consumer.activity.teamInfo.seat1MemberId, consumer.activity.teamInfo.seat2MemberId, consumer.activity.teamInfo.seat3MemberId, consumer.activity.teamInfo.seat4MemberId)
        consumer.activity.memberNameList = listOf(consumer.activity.teamInfo.seat1MemberNickName, consumer.activity.teamInfo.seat2MemberNickName, consumer.activity.teamInfo.seat3MemberNickName, consumer.activity.teamInfo.seat4MemberNickName)

        consumer.activity.mFopList = listOf(consumer.activity.teamInfo.seat1FeeOffPercent, consumer.activity.teamInfo.seat2FeeOffPercent, consumer.activity.teamInfo.seat3FeeOffPercent, consumer.activity.teamInfo.seat4FeeOffPercent)

        consumer.activity.mDistance = listOf(consumer.activity.teamInfo.seat1MemberDistance, consumer.activity.teamInfo.seat2MemberDistance, consumer.activity.teamInfo.seat3MemberDistance, consumer.activity.teamInfo.seat4MemberDistance)

        // The payment and price lists start at seat 2. For example, mIsPayed[1] is seat 3, which
        // pairs with memberIdList[2].
        consumer.activity.mIsPayed = listOf(consumer.activity.teamInfo.seat2Payed, consumer.activity.teamInfo.seat3Payed, consumer.activity.teamInfo.seat4Payed)
        consumer.activity.mNewPriceList = listOf(consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice, consumer.activity.teamInfo.seat4NewPrice)
        consumer.activity.mOldPriceList = listOf(consumer.activity.teamInfo.seat2OldPrice, consumer.activity.teamInfo.seat3OldPrice, consumer.activity.teamInfo.seat4OldPrice)

        var latLong: LatLong? = LatLong()
        // Seat 1's destination is always parsed; parseDouble throws on null or non-numeric text.
        latLong!!.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat1MemberToWhereLat)
        latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat1MemberToWhereLon)
        // Entries are appended in seat order and empty seats are skipped. If seats 1, 2 and 4 are
        // filled, index 2 is seat 4.
        consumer.activity.latLongMeberList.add(latLong)
        // Only the latitude is checked; once it is non-empty, the longitude must parse too.
        if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat2MemberToWhereLat)
            latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat2MemberToWhereLon)
            consumer.activity.latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat3MemberToWhereLat)
            latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat3MemberToWhereLon)
            consumer.activity.latLongMeberList.add(latLong)
        }

        if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat4MemberToWhereLat)
            latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat4MemberToWhereLon)
            consumer.activity.latLongMeberList.add(latLong)
        }

        // Head images are downloaded off the UI thread
        Thread(Runnable {
            // All four head images are fetched one after another on this worker thread before the
            // list is replaced.
            consumer.activity.mBitmapHeader = listOf(MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3]))))

            // This runs on the worker thread, only after every image fetch returns.
            consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
        }).start()

        Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = " + consumer.activity.teamInfo.tourId)
        // PayMoneyResultRunnable later reads this tourId to build FindOldTeam.
        SharedPreferencesHelper.putString(consumer.activity, "tourId", consumer.activity.teamInfo.tourId)
        consumer.activity.requestOfflineMsg()

        consumer.activity.setData(consumer.activity.teamInfo)


        // popWindow must be non-null here, or this throws before the success toast.
        consumer.activity.popWindow!!.dismiss()
        Toast.makeText(consumer.activity, "设置成功", Toast.LENGTH_SHORT).show()
    }
}
