package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.view.View
import com.lorsalin.takingtaxi.greendao.MessageDBDao
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.vo.Friend
import com.lorsalin.takingtaxi.vo.TourAndFriend
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.functions.Consumer
import java.util.Collections
import java.util.Comparator

internal class TongluTypeTourConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val contentVo = o as TourAndFriend
        activity.runOnUiThread {
            // On failure the content is toasted and the current list is left as it was.
            if (contentVo.code == null || contentVo.code != 0) {
                activity.showToast(contentVo.content.toString())
            } else {
                activity.mTongluData.clear()
                // An empty Friend placeholder always takes slot 0, so real friends start at index
                // 1.
                activity.mTongluData.add(Friend())
                val friends = contentVo.content.friends!!
                var i = 0
                // Each friend starts with time = addTime, so friends with no messages still sort
                // by add time.
                for (friend in friends) {
                    friends[i].time = friend.addTime
                    i++
                }
                var i1 = 0
                for (friend in friends) {
                    // Every friend costs one database query for the messages that friend sent.
                    val infos = activity.messageDBDao.queryBuilder()
                        .where(
                            MessageDBDao.Properties.SendId.eq(friend.friendId)).list()!!
                    var i2 = 0
                    for (db in infos) {
                        if (db.readStatus == 0 && friend.friendId == db.sendId) {
                            // Unread rows of any type but 4 are counted; with none, count keeps
                            // its earlier value.
                            if (db.messageType != 4) { //未读
                                friends[i1].count = ++i2
                            }
                        }
                        if (friend.friendId == db.sendId) {
                            // time ends as the time of the last row returned; the query sets no
                            // order.
                            friends.get(i1).time = db.time
                        }
                    }
                    i1++
                }
                // Newest first, e.g. times 5, 9, 7 become 9, 7, 5; only friends are sorted, so the
                // placeholder stays first.
                Collections.sort(friends, Comparator { o1, o2 ->
                    if (o1.time < o2.time) 1
                    else if (o1.time == o2.time) 0
                    else -1
                })
                activity.mTongluData.addAll(friends)
                activity.mTongluAdapter!!.setData(activity.mTongluData)
                activity.team = contentVo.content.tour!!
                // A zero seat1MemberId means no team: the group and its shadow are hidden.
                if (activity.team.seat1MemberId != 0) {
                    activity.mRlGroup.visibility = View.VISIBLE
                    GlideUtils.loadSmallPic(activity,activity.team.seat1MemberId,
                            activity.mIvHead1)
                    activity.mTvName1.setText(activity.team.seat1MemberNickName)
                    // An empty tourId leaves the stored value in place.
                    if (!TextUtils.isEmpty(activity.team.tourId)) {
                        SharedPreferencesHelper.putString(activity, "tourId",
                                activity.team.tourId)
                    }
                    // Empty seats 2 to 4 become INVISIBLE, not GONE, so the layout keeps their
                    // space.
                    if (activity.team.seat2MemberId != 0) {
                        activity.mIvHead2.visibility = View.VISIBLE
                        activity.mTvName2.visibility = View.VISIBLE
                        GlideUtils.loadSmallPic(activity,activity.team.seat2MemberId,
                                activity.mIvHead2)
                        activity.mTvName2.setText(activity.team.seat2MemberNickName)
                    } else {
                        activity.mIvHead2.visibility = View.INVISIBLE
                        activity.mTvName2.visibility = View.INVISIBLE
                    }
                    if (activity.team.seat3MemberId != 0) {
                        activity.mIvHead3.visibility = View.VISIBLE
                        activity.mTvName3.visibility = View.VISIBLE
                        GlideUtils.loadSmallPic(activity,activity.team.seat3MemberId,
                                activity.mIvHead3)
                        activity.mTvName3.setText(activity.team.seat3MemberNickName)
                    } else {
                        activity.mIvHead3.visibility = View.INVISIBLE
                        activity.mTvName3.visibility = View.INVISIBLE
                    }
                    if (activity.team.seat4MemberId != 0) {
                        activity.mIvHead4.visibility = View.VISIBLE
                        activity.mTvName4.visibility = View.VISIBLE
                        GlideUtils.loadSmallPic(activity,activity.team.seat4MemberId,
                                activity.mIvHead4)
                        activity.mTvName4.setText(activity.team.seat4MemberNickName)
                    } else {
                        activity.mIvHead4.visibility = View.INVISIBLE
                        activity.mTvName4.visibility = View.INVISIBLE
                    }
                } else {
                    activity.mRlGroup.visibility = View.GONE
                    activity.mTvShadow.visibility = View.GONE
                }
            }
        }
    }
}
