/*
 * Applies a delete-member reply to TeamChatActivity on the UI thread, following the same steps as
 * the add-member handler but without a failure toast. When the code is 0 and the content is
 * non-null, it sets teamInfo and rebuilds the per-seat lists from it. It appends destination
 * points and starts a background thread that builds the avatars and then calls showMapStartPoint.
 * Finally, it calls setData. Any other reply leaves the activity unchanged and shows nothing.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.ContentTeamInfo

class DeleteMemberResultRunnable(
    var consumer: DeleteMemberResultConsumer,
    val contentTeamInfo: ContentTeamInfo
) : Runnable {
    override fun run() {
        val code = contentTeamInfo.getCode()
        // A null or non-zero code falls through both checks, so the activity keeps its previous
        // state and the user sees no message.
        if (null != code) {
            if (0 == code) {
                // A null content ends run() here, before any list is rebuilt.
                consumer.activity.teamInfo = contentTeamInfo.getContent() ?: return
                // Each list is rebuilt whole from the new teamInfo. Seat 1 is at index 0, so a
                // seat emptied by the delete is still held at its own index.
                consumer.activity.memberIdList = listOf(
                    consumer.activity.teamInfo.seat1MemberId,
                    consumer.activity.teamInfo.seat2MemberId,
                    consumer.activity.teamInfo.seat3MemberId,
                    consumer.activity.teamInfo.seat4MemberId
                )
                consumer.activity.memberNameList = listOf(
                    consumer.activity.teamInfo.seat1MemberNickName,
                    consumer.activity.teamInfo.seat2MemberNickName,
                    consumer.activity.teamInfo.seat3MemberNickName,
                    consumer.activity.teamInfo.seat4MemberNickName
                )
                consumer.activity.mFopList = listOf(
                    consumer.activity.teamInfo.seat1FeeOffPercent,
                    consumer.activity.teamInfo.seat2FeeOffPercent,
                    consumer.activity.teamInfo.seat3FeeOffPercent,
                    consumer.activity.teamInfo.seat4FeeOffPercent
                )

                consumer.activity.mDistance = listOf(
                    consumer.activity.teamInfo.seat1MemberDistance,
                    consumer.activity.teamInfo.seat2MemberDistance,
                    consumer.activity.teamInfo.seat3MemberDistance,
                    consumer.activity.teamInfo.seat4MemberDistance
                )
                // Payment and price entries cover only seats 2 to 4. mIsPayed[2], for example, is
                // seat 4, while memberIdList[2] is seat 3.
                consumer.activity.mIsPayed = listOf(
                    consumer.activity.teamInfo.seat2Payed,
                    consumer.activity.teamInfo.seat3Payed,
                    consumer.activity.teamInfo.seat4Payed
                )
                consumer.activity.mNewPriceList = listOf(
                    consumer.activity.teamInfo.seat2NewPrice,
                    consumer.activity.teamInfo.seat3NewPrice,
                    consumer.activity.teamInfo.seat4NewPrice
                )
                consumer.activity.mOldPriceList = listOf(
                    consumer.activity.teamInfo.seat2OldPrice,
                    consumer.activity.teamInfo.seat3OldPrice,
                    consumer.activity.teamInfo.seat4OldPrice
                )

                // the first seat's destination is always present
                val startLatLong = LatLong()
                startLatLong.lat = consumer.activity.teamInfo.seat1MemberToWhereLat.toDouble()
                startLatLong.lng = consumer.activity.teamInfo.seat1MemberToWhereLon.toDouble()
                // Entries are added after any points already in the list, which is not emptied
                // here.
                consumer.activity.latLongMeberList.add(startLatLong)

                // Each later seat adds a point only when its latitude string is non-empty, so the
                // list holds one to four points, packed in seat order.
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

                // The avatars are built sequentially off the UI thread so that setData, below, is
                // not held up. Each memberIdList index from 0 to 3 exists because the list always
                // has four entries.
                Thread {
                    consumer.activity.mBitmapHeader = listOf(
                        MyBitmapUtil.getInstance().makeRoundCorner(
                            MyBitmapUtil.getInstance().getHttpBitmap(
                                HeadImageUrl.getUrl(
                                    consumer.activity.memberIdList[0]
                                )
                            )
                        ),
                        MyBitmapUtil.getInstance().makeRoundCorner(
                            MyBitmapUtil.getInstance().getHttpBitmap(
                                HeadImageUrl.getUrl(
                                    consumer.activity.memberIdList[1]
                                )
                            )
                        ),
                        MyBitmapUtil.getInstance().makeRoundCorner(
                            MyBitmapUtil.getInstance().getHttpBitmap(
                                HeadImageUrl.getUrl(
                                    consumer.activity.memberIdList[2]
                                )
                            )
                        ),
                        MyBitmapUtil.getInstance().makeRoundCorner(
                            MyBitmapUtil.getInstance().getHttpBitmap(
                                HeadImageUrl.getUrl(
                                    consumer.activity.memberIdList[3]
                                )
                            )
                        )
                    )
                    // Reached only after all four avatars are assigned. The call runs on this
                    // background thread, and presenter!! throws here if presenter is null.
                    consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
                }.start()

                // Runs on the UI thread right after the thread starts, without waiting for the
                // avatars.
                consumer.activity.setData(consumer.activity.teamInfo)
            }
        }

    }


}
