/*
 * Applies a team-info reply on the UI thread. A null or nonzero code closes the progress dialog
 * and shows a failure toast carrying the reply content. A zero code copies the team info and its
 * per-seat fields into the activity's lists and appends destination points. It then starts a
 * background thread that loads head images, saves the tour id, requests offline messages,
 * refreshes the view, and closes the popup.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.widget.Toast

import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

internal class SetFilterResultRunnable(
    private val consumer: SetFilterResultConsumer,
    private val contentTeamInfo: ContentTeamInfo
) : Runnable {

    override fun run() {
        val resp = contentTeamInfo.code
        // Only a code of exactly 0 counts as success, so a missing code is handled like an error
        // code such as 1.
        if (null == resp || resp != 0) {
            consumer.activity.closeProgressDialog()
            consumer.activity.showToast("设置失败：" + contentTeamInfo.content)
        } else {
            consumer.activity.closeProgressDialog()
            Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
            // A null content returns here with the dialog already closed, leaving the activity's
            // lists untouched and showing no toast.
            consumer.activity.teamInfo = contentTeamInfo.content ?: return
            // Each of these four lists runs in seat order, so index i is seat i+1; the message
            // runnables depend on ids and names sharing indices.
            val mIds = listOf(
                consumer.activity.teamInfo.seat1MemberId, consumer.activity.teamInfo.seat2MemberId, consumer.activity.teamInfo.seat3MemberId,
                consumer.activity.teamInfo.seat4MemberId
            )
            consumer.activity.memberIdList = mIds
            val mNames = listOf(
                consumer.activity.teamInfo.seat1MemberNickName, consumer.activity.teamInfo.seat2MemberNickName,
                consumer.activity.teamInfo.seat3MemberNickName, consumer.activity.teamInfo.seat4MemberNickName
            )
            consumer.activity.memberNameList = mNames
            val favs = listOf(
                consumer.activity.teamInfo.seat1FeeOffPercent, consumer.activity.teamInfo.seat2FeeOffPercent,
                consumer.activity.teamInfo.seat3FeeOffPercent, consumer.activity.teamInfo.seat4FeeOffPercent
            )
            consumer.activity.mFopList = favs
            val distance = listOf(
                consumer.activity.teamInfo.seat1MemberDistance, consumer.activity.teamInfo.seat2MemberDistance,
                consumer.activity.teamInfo.seat3MemberDistance, consumer.activity.teamInfo.seat4MemberDistance
            )
            consumer.activity.mDistance = distance

            // The paid flags and both price lists cover seats 2 to 4 only, so their index 0 is
            // seat 2, one place off from the member lists.
            val isPayed = listOf(
                consumer.activity.teamInfo.seat2Payed, consumer.activity.teamInfo.seat3Payed,
                consumer.activity.teamInfo.seat4Payed
            )
            consumer.activity.mIsPayed = isPayed

            val newPrice = listOf(
                consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice,
                consumer.activity.teamInfo.seat4NewPrice
            )
            consumer.activity.mNewPriceList = newPrice

            val oldPrice = listOf(
                consumer.activity.teamInfo.seat2OldPrice, consumer.activity.teamInfo.seat3OldPrice,
                consumer.activity.teamInfo.seat4OldPrice
            )
            consumer.activity.mOldPriceList = oldPrice

            var latlong = LatLong()
            latlong.lat = consumer.activity.teamInfo.seat1MemberToWhereLat.toDouble()
            latlong.lng = consumer.activity.teamInfo.seat1MemberToWhereLon.toDouble()
            consumer.activity.latLongMeberList.add(latlong)

            // Only the latitude is checked for emptiness, and the longitude is parsed without a
            // check; skipped seats close up, so filled seats 1 and 3 give two points with seat 3
            // at index 1.
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
                latlong = LatLong()
                latlong.lat = consumer.activity.teamInfo.seat2MemberToWhereLat.toDouble()
                latlong.lng = consumer.activity.teamInfo.seat2MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(latlong)
            }

            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
                latlong = LatLong()
                latlong.lat = consumer.activity.teamInfo.seat3MemberToWhereLat.toDouble()
                latlong.lng = consumer.activity.teamInfo.seat3MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(latlong)
            }

            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
                latlong = LatLong()
                latlong.lat = consumer.activity.teamInfo.seat4MemberToWhereLat.toDouble()
                latlong.lng = consumer.activity.teamInfo.seat4MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(latlong)
            }

            // Head images are fetched over the network, so load them off the UI thread
            Thread(Runnable {
                // Indices 0 to 3 exist because memberIdList was just set to four entries; this
                // thread runs alongside the steps below, so setData may run before mBitmapHeader
                // is assigned, and showMapStartPoint is called off the UI thread.
                consumer.activity.mBitmapHeader = listOf(
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3])))
                )
                consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
            }).start()
            Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = " + consumer.activity.teamInfo.tourId)
            // The tour id is written under the key "tourId" before offline messages are requested.
            SharedPreferencesHelper.putString(consumer.activity, "tourId", consumer.activity.teamInfo.tourId)
            consumer.activity.requestOfflineMsg()
            consumer.activity.setData(consumer.activity.teamInfo)
            // popWindow!! throws if the popup is null, and the success toast then never appears.
            consumer.activity.popWindow!!.dismiss()
            Toast.makeText(consumer.activity, "设置成功", Toast.LENGTH_SHORT).show()
        }
    }
}
