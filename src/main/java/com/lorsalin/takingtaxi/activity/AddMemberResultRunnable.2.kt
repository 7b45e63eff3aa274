/*
 * Applies an add-member reply to TeamChatActivity on the UI thread. When the code is 0 and the
 * content is non-null, it copies the team record into teamInfo and the per-seat lists, and appends
 * destination points. It then starts a thread that builds four round-cornered avatars and calls
 * showMapStartPoint, and refreshes the screen through setData. Any other code shows a toast.
 * teamInfo is assigned first because every list below is read back from it.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class AddMemberResultRunnable(var consumer: AddMemberResultConsumer, val contentTeamInfo: ContentTeamInfo) : Runnable {
    override fun run() {
        val code = contentTeamInfo.getCode()
        // A null code and any non-zero code both take the else branch, so either one shows the
        // toast.
        if (null != code && 0 == code) {
            // If the content is null, run() returns here. teamInfo and every list stay untouched
            // and no toast is shown.
            consumer.activity.teamInfo = contentTeamInfo.getContent()?:return
            // These four-entry lists run from index 0 for seat 1 to index 3 for seat 4. The avatar
            // thread below reads memberIdList at exactly these indexes.
            consumer.activity.memberIdList = listOf(consumer.activity.teamInfo.seat1MemberId, consumer.activity.teamInfo.seat2MemberId, consumer.activity.teamInfo.seat3MemberId, consumer.activity.teamInfo.seat4MemberId)
            consumer.activity.memberNameList = listOf(consumer.activity.teamInfo.seat1MemberNickName, consumer.activity.teamInfo.seat2MemberNickName, consumer.activity.teamInfo.seat3MemberNickName, consumer.activity.teamInfo.seat4MemberNickName)
            consumer.activity.mFopList = listOf(consumer.activity.teamInfo.seat1FeeOffPercent, consumer.activity.teamInfo.seat2FeeOffPercent, consumer.activity.teamInfo.seat3FeeOffPercent, consumer.activity.teamInfo.seat4FeeOffPercent)

            consumer.activity.mDistance = listOf(consumer.activity.teamInfo.seat1MemberDistance, consumer.activity.teamInfo.seat2MemberDistance, consumer.activity.teamInfo.seat3MemberDistance, consumer.activity.teamInfo.seat4MemberDistance)
            // The paid and price lists start at seat 2 and have three entries, so index 0 here is
            // seat 2, not seat 1 as in the lists above.
            consumer.activity.mIsPayed = listOf(consumer.activity.teamInfo.seat2Payed, consumer.activity.teamInfo.seat3Payed, consumer.activity.teamInfo.seat4Payed)
            consumer.activity.mNewPriceList = listOf(consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice, consumer.activity.teamInfo.seat4NewPrice)
            consumer.activity.mOldPriceList = listOf(consumer.activity.teamInfo.seat2OldPrice, consumer.activity.teamInfo.seat3OldPrice, consumer.activity.teamInfo.seat4OldPrice)

            // the first seat's destination is always present
            val startLatLong = LatLong()
            startLatLong.lat = consumer.activity.teamInfo.seat1MemberToWhereLat.toDouble()
            startLatLong.lng = consumer.activity.teamInfo.seat1MemberToWhereLon.toDouble()
            // Points are appended to whatever the list already holds; this method does not clear
            // it.
            consumer.activity.latLongMeberList.add(startLatLong)

            // Only the latitude is tested, and the longitude is converted as it is. Skipped seats
            // leave no gap: with seats 2 and 4 filled and seat 3 empty, the list gains three
            // points in the order seat 1, seat 2, seat 4.
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
                val latLong = LatLong()
                latLong.lat = consumer.activity.teamInfo.seat2MemberToWhereLat.toDouble()
                latLong.lng = consumer.activity.teamInfo.seat2MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(latLong)
            }
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
                val latLong = LatLong()
                latLong.lat = consumer.activity.teamInfo.seat3MemberToWhereLat.toDouble()
                latLong.lng = consumer.activity.teamInfo.seat3MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(latLong)
            }
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
                val latLong = LatLong()
                latLong.lat = consumer.activity.teamInfo.seat4MemberToWhereLat.toDouble()
                latLong.lng = consumer.activity.teamInfo.seat4MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(latLong)
            }

            // The four avatar loads run one after another on this thread, so run() does not wait
            // for them. setData below therefore usually runs before mBitmapHeader is replaced.
            Thread{
                consumer.activity.mBitmapHeader = listOf(
                    MyBitmapUtil.getInstance().makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))
                    ),
                    MyBitmapUtil.getInstance().makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))
                    ),
                    MyBitmapUtil.getInstance().makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))
                    ),
                    MyBitmapUtil.getInstance().makeRoundCorner(
                        MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3]))
                    )
                )
                // Runs only after mBitmapHeader is assigned, and on the background thread rather
                // than the UI thread. presenter!! throws here if presenter is null.
                consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
            }.start()

            consumer.activity.setData(consumer.activity.teamInfo)
        }else{
            consumer.activity.showToast("小组已出发，不能携带队员")
        }

    }


}
