/*
 * Covers finding, removing, blocking and rating friends. Tests build state with the social helpers
 * (log in, myRoute or friendsInOneCircle, openCircle), then drive AddFriendActivity, the friend
 * card, the blacklist and the like and label screens, checking both the toasts and what the Peer
 * connections receive. friendCard reaches a friend's card the way a user does, through the circle
 * list and the one-to-one chat, and returns it only after its data has shown.
 */
package com.lorsalin.takingtaxi.social

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.donkingliang.labels.LabelsView
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.AddFriendActivity
import com.lorsalin.takingtaxi.activity.AddLabelActivity
import com.lorsalin.takingtaxi.activity.BlacklistActivity
import com.lorsalin.takingtaxi.activity.FriendDetailActivity
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.MemberDetailActivity
import com.lorsalin.takingtaxi.activity.MemberDetailActivity2
import com.lorsalin.takingtaxi.activity.SingleChatActivity
import com.lorsalin.takingtaxi.activity.TongluTypeActivity
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import io.github.xudaojie.qrcodelib.CaptureActivity
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FriendsTest : AppTest() {

    @Test
    fun findAUserByPhoneOrQrAndSeeTheirDetails() {
        val main = startApp()
        // loggedIn returns the userId that myRoute needs.
        myRoute(main, loggedIn(main, "13655500010"))
        Peer(server, "13655500011").register("小张")
        val circle = openCircle(main)
        circle.findViewById<View>(R.id.title_image_right).performClick()
        val add = follow(circle, AddFriendActivity::class.java)
        val phone = add.findViewById<EditText>(R.id.et_phone)
        // A seven-digit number is rejected at once with "输入号码有误！". An eleven-digit number with no
        // account is checked with waitFor until "该用户不存在" shows.
        phone.setText("1365550")
        add.findViewById<View>(R.id.ll_layout).performClick()
        assertEquals("输入号码有误！", toastText())
        phone.setText("13655509999")
        add.findViewById<View>(R.id.ll_layout).performClick()
        waitFor { toastText() == "该用户不存在" }

        add.findViewById<View>(R.id.title_image_right).performClick()
        // The scan button must start CaptureActivity for a result. The test answers with RESULT_OK
        // and the peer's phone in the "result" extra, after which AddFriendActivity finishes and
        // opens the detail screen for 小张.
        val scan = shadowOf(add).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("result", "13655500011"))
        waitFor { add.isFinishing }
        val detail = follow(add, FriendDetailActivity::class.java)
        assertEquals("小张", text(detail.window.decorView, R.id.tv_name))
    }

    @Test
    fun deleteAndBlockFriendsThenUnblockFromTheBlacklist() {
        val main = startApp()
        val me = loggedIn(main, "13655500012")
        val first = Peer(server, "13655500013").register("小周")
        friendsInOneCircle(main, me, first)
        friendsInOneCircle(main, me, Peer(server, "13655500014").register("小吴"))
        val circle = openCircle(main)
        val friends = circle.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        // Two friends in one circle give 3 rows: the first row plus both friends.
        waitFor { friends.adapter.count == 3 }

        var card = friendCard(main, circle, "小周")
        card.findViewById<View>(R.id.ll_del_friend).performClick()
        waitFor { card.isFinishing }
        assertEquals("删除路友成功", toastText())
        // The deleted friend receives a 3014 message naming the app user as friendId.
        assertEquals(me, first.await(3014)["content"].asJsonObject["friendId"].asInt)

        card = friendCard(main, circle, "小吴")
        card.findViewById<View>(R.id.ll_add_black).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        waitFor { card.isFinishing }
        assertEquals("拉黑成功", toastText())
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(circle)
        // After the block and the resume, only the first row is left, since one friend was deleted
        // and the other blocked.
        waitFor { friends.adapter.count == 1 }

        val circles = circles()
        click(circles, circles.adapter.count - 1)              // 黑名单
        val blacklist = follow(main, BlacklistActivity::class.java)
        val blocked = blacklist.findViewById<PullToRefreshListView>(R.id.blacklist_listView).refreshableView
        waitFor { blocked.adapter?.count == 1 }
        assertEquals("小吴", text(row(blocked, 0), R.id.tv_name))
        // tv_time must match yyyy-MM-dd HH:mm:ss: a four-digit year, then two digits each for
        // month, day, hour, minute and second.
        assertTrue(text(row(blocked, 0), R.id.tv_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        val pull = blacklist.findViewById<PullToRefreshListView>(R.id.blacklist_listView)
        pull.doPullRefreshing()                                // 1215
        waitFor { pull.getChildAt(0).visibility == View.GONE }
        // Refreshing must keep exactly one blocked user.
        assertEquals(1, blocked.adapter.count)
        click(blocked, 0)
        // Tapping the row opens a dialog whose XiCe_pickPhoto item lifts the block. The empty view
        // rl_no then shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.XiCe_pickPhoto).performClick()
        waitFor { blacklist.findViewById<View>(R.id.rl_no).visibility == View.VISIBLE }
        assertEquals("已移出黑名单", toastText())
    }

    @Test
    fun rateARiderWithALikeAndImpressionTags() {
        val main = startApp()
        val me = loggedIn(main, "13655500015")
        val rider = Peer(server, "13655500016").register("小郑")
        friendsInOneCircle(main, me, rider)
        // Opens MemberDetailActivity directly with the memberName and memberId extras.
        val member = launch(MemberDetailActivity::class.java, Intent().putExtra("memberName", "小郑").putExtra("memberId", rider.userId))
        member.findViewById<View>(R.id.upvote_text).performClick()
        // The first like raises tv_likes to "1" and shows "点赞成功". A second like must only change
        // the dialog text.
        waitFor { text(member.window.decorView, R.id.tv_likes) == "1" }
        assertEquals("点赞成功", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.content_text))
        member.findViewById<View>(R.id.upvote_text).performClick()
        waitFor { text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.content_text) == "每人只能给对方点赞一次" }

        val card = friendCard(main, openCircle(main), "小郑")
        val tags = card.findViewById<ViewGroup>(R.id.fl_flag)
        tags.getChildAt(tags.childCount - 1).performClick()    // + 印象
        val add = follow(card, AddLabelActivity::class.java)
        val suggested = add.findViewById<LabelsView>(R.id.labels)
        waitFor { suggested.childCount > 0 }
        val first = (suggested.getChildAt(0) as android.widget.TextView).text.toString()
        suggested.getChildAt(0).performClick()
        add.findViewById<EditText>(R.id.et_diy_label).setText("爱聊天")
        // tv_add adds the typed label "爱聊天" next to the tapped suggestion.
        add.findViewById<View>(R.id.tv_add).performClick()
        // a suggestion tapped after the typed label keeps the typed one
        val second = (suggested.getChildAt(1) as android.widget.TextView).text.toString()
        suggested.getChildAt(1).performClick()
        add.findViewById<View>(R.id.btn_add_label).performClick()
        waitFor { add.isFinishing }
        assertEquals("添加标签成功", toastText())
        // Each tag reads as its text, two spaces and its count in parentheses, so a label X added
        // once shows "X  (1)". containsAll leaves room for other tags.
        waitFor { (0 until tags.childCount).map { text(tags.getChildAt(it), R.id.tv) }.containsAll(listOf("$first  (1)", "$second  (1)", "爱聊天  (1)")) }
    }
}

/** From the circle, opens the chat with this friend and from there the friend's card, once it has loaded. */
fun AppTest.friendCard(main: MainActivity2, circle: TongluTypeActivity, name: String): MemberDetailActivity2 {
    val friends = circle.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
    // The friend's row must exist before its position is used for the click.
    waitFor { position(friends, name) >= 0 }
    click(friends, position(friends, name))
    val chat = follow(circle, SingleChatActivity::class.java)
    // The chat's title_image_right button opens the friend's card.
    chat.findViewById<View>(R.id.title_image_right).performClick()
    val card = follow(chat, MemberDetailActivity2::class.java)
    // A non-empty tv_like_persent marks the card as loaded, and only then is the name checked.
    waitFor { text(card.window.decorView, R.id.tv_like_persent).isNotEmpty() }
    assertTrue(text(card.window.decorView, R.id.tv_name) == name)
    return card
}
