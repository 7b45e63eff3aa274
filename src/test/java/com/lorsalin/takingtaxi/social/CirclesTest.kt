/*
 * Drives the circles (同路) screens from end to end. Each test starts the app, logs a phone in,
 * gives one or more Peer connections routes near the app user's route, then taps through the
 * activities while the Peers check the socket messages the app sends. The top-level helpers let
 * tests reach list rows and 上班同路 without repeating lookups: row and position read rows through the
 * adapter, and click fires the list's item click. myRoute, friendsInOneCircle and openCircle set
 * up state in the order the later tests rely on: route first, then friendship, then opening the
 * circle.
 */
package com.lorsalin.takingtaxi.social

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.FriendInfoActivity
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.NewTongluActivity
import com.lorsalin.takingtaxi.activity.RecommendTongluActivity
import com.lorsalin.takingtaxi.activity.TongluDetailActivity
import com.lorsalin.takingtaxi.activity.RouteSetActivity
import com.lorsalin.takingtaxi.activity.TongluTypeActivity
import com.lorsalin.takingtaxi.activity.UpdateStartTimeActivity
import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.greendao.MessageDBDao
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.ScrollPickerView
import com.lorsalin.takingtaxi.vo.AddFriendTo1
import com.lorsalin.takingtaxi.vo.SetTongLuPath
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CirclesTest : AppTest() {

    @Test
    fun setTheRouteAndTimeOfACircleAndSeeItInMyCircles() {
        val main = startApp()
        loggedIn(main, "13655500001")
        val circles = circles()
        click(circles, 1)                                   // 上班同路, no route yet
        val route = follow(main, RouteSetActivity::class.java)
        // Confirming before any place is picked must stop with the "请输入出发地" toast and leave the
        // editor open.
        route.findViewById<TextView>(R.id.title_button_right).performClick()
        assertEquals("请输入出发地", toastText())
        // The typed text is "市民中心", but the row later shows "深圳市民中心", so the saved name comes from
        // the first suggestion, not from the typed text.
        pick(route, R.id.ed_addr, R.id.lv_addr, "市民中心")
        pick(route, R.id.ed_goto, R.id.lv_goto, "科技园")
        route.findViewById<TextView>(R.id.title_button_right).performClick()
        waitFor { route.isFinishing }
        assertEquals("路线设置成功", toastText())
        // The route cell joins the start and destination names with "-", and the start time shows
        // the default 08:00 until it is changed.
        waitFor { text(row(circles, 1), R.id.tv_route) == "深圳市民中心-南山科技园" }
        assertEquals("08:00", text(row(circles, 1), R.id.tv_start_time))

        row(circles, 1).findViewById<View>(R.id.iv_to_set).performClick()      // change the time
        val edit = follow(main, RouteSetActivity::class.java)
        // The editor must first load the saved start into ed_addr, so that the confirm below acts
        // on the stored route.
        waitFor { edit.findViewById<EditText>(R.id.ed_addr).text.toString() == "深圳市民中心" }
        // Hour position 9 is expected to appear as 09:00 in the circles row, with the minutes left
        // at 00.
        edit.findViewById<ScrollPickerView>(R.id.hour_text).setSelectedPosition(9)
        edit.findViewById<TextView>(R.id.title_button_right).performClick()
        waitFor { edit.isFinishing }
        waitFor { text(row(circles, 1), R.id.tv_start_time) == "09:00" }
        // After the editor closes, TongluTypeActivity is reached from it. With no friends in the
        // circle, its group invite button only raises a toast.
        follow(edit, TongluTypeActivity::class.java).findViewById<View>(R.id.title_image_right2).performClick()
        assertEquals("没有好友，不能群发组团邀请！", toastText())
    }
    @Test
    fun myCircleListsItsFriendsAndInvitesThemAllToTeamUp() {
        val main = startApp()
        val me = loggedIn(main, "13655500002")
        // register returns the same Peer, so friend keeps the userId it received for later checks.
        val friend = Peer(server, "13655500003").register("阿明")
        friendsInOneCircle(main, me, friend)
        val circle = openCircle(main)
        val friends = circle.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        // A count of 2 is one first row plus 阿明 at index 1. Index 0 is the row that the third test
        // clicks to open NewTongluActivity.
        waitFor { friends.adapter.count == 2 }
        assertEquals("阿明", text(row(friends, 1), R.id.tv_name))

        circle.findViewById<View>(R.id.title_image_right2).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_time).performClick()
        val picker = follow(circle, UpdateStartTimeActivity::class.java)
        picker.findViewById<ScrollPickerView>(R.id.hour_text).setSelectedPosition(9)
        picker.findViewById<ScrollPickerView>(R.id.minute_text).setSelectedPosition(30)
        picker.findViewById<View>(R.id.title_button_right).performClick()
        // The picker's result is handed back to circle by hand. The dialog's time must then end in
        // " 09:30", built from hour position 9 and minute position 30.
        shadowOf(circle).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_time).text.endsWith(" 09:30"))
        dialog.findViewById<View>(R.id.btn_sure).performClick()

        // The friend's connection gets a type 3010 message whose content carries the inviter's
        // userId, the chosen time and the invite text.
        val invite = friend.await(3010)["content"].asJsonObject
        assertEquals(me, invite["userId"].asInt)
        assertTrue(invite["startTime"].asString.endsWith(" 09:30"))
        assertTrue(invite["content"].asString.endsWith("邀请本圈所有好友"))
    }
    @Test
    fun newSameWayPeopleAskAndAcceptAndBothSeeTheFriendInTheCircle() {
        val main = startApp()
        val me = loggedIn(main, "13655500004")
        myRoute(main, me, "深圳站 22.5316 114.1176", "东门老街 22.5468 114.1207")
        val near = Peer(server, "13655500005").register("小李")
        // Route pairs are (latitude, longitude). Near's start and end lie close to the app user's
        // 深圳站 and 东门老街.
        near.setRoute("上班同路", 22.5322 to 114.1137, 22.5555 to 114.1192, "08:10")
        // Exactly one stored message with MessageType 6 must exist before the circle is opened.
        waitFor { main.messageDBDao.queryBuilder().where(MessageDBDao.Properties.MessageType.eq(6)).count() == 1L }   // 3008
        val circle = openCircle(main)
        val friends = circle.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        // Row 0 of the circle's list opens NewTongluActivity.
        click(friends, 0)
        var newPeople = follow(circle, NewTongluActivity::class.java)
        var people = newPeople.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        waitFor { position(people, "小李") >= 0 }
        // A person who has been found but not yet asked shows "邀请" in tv_pass.
        assertEquals("邀请", text(row(people, position(people, "小李")), R.id.tv_pass))

        click(people, position(people, "小李"))
        val info = follow(newPeople, FriendInfoActivity::class.java)
        waitFor { text(info.window.decorView, R.id.tv_name) == "小李" }
        info.findViewById<View>(R.id.rl_add).performClick()
        // The confirm is pressed only once the dialog holding gv_way exists. Until then
        // getLatestDialog may be null or an earlier dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.gv_way) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        waitFor { info.isFinishing }
        assertEquals("申请添加同路好友成功", toastText())
        // Near must receive a 3012 message from the app user. Near then answers with type 1104,
        // naming both users, samewayId as his circle and friendSamewayId as 0.
        assertEquals(me, near.await(3012)["content"].asJsonObject["userId"].asInt)
        near.call(1104, mapOf("userId" to near.userId, "friendId" to me, "samewayId" to near.circle, "friendSamewayId" to 0))
        // friends is the list view taken earlier, so the new friend must reach the circle screen
        // that is already open, without reopening it.
        waitFor { friends.adapter.count == 2 }
        assertEquals("小李", text(row(friends, 1), R.id.tv_name))
        // Friendship is also checked from near's side: his type 1101 page lists the app user
        // first.
        val hisFriends = near.call(1101, mapOf("userId" to near.userId, "samewayId" to near.circle, "pageNum" to 0, "pageSize" to 10))
        assertEquals(me, hisFriends["content"].asJsonObject["friends"].asJsonArray[0].asJsonObject["friendId"].asInt)

        val asker = Peer(server, "13655500006").register("小王")
        asker.setRoute("上班同路", 22.5381 to 114.1114, 22.5468 to 114.1207, "08:20")
        // This time the other side asks first, with type 1103 from asker to the app user.
        asker.call(1103, mapOf("userId" to asker.userId, "friendId" to me, "samewayId" to asker.circle, "friendSamewayId" to 0, "nickName" to "小王", "content" to "上班同路"))
        click(friends, 0)
        newPeople = follow(circle, NewTongluActivity::class.java)
        people = newPeople.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        waitFor { position(people, "小王") >= 0 }
        // An incoming request shows "通过" in tv_pass instead of "邀请", and tv_shun_persent starts
        // with "上班顺路".
        assertTrue(text(row(people, position(people, "小王")), R.id.tv_shun_persent).startsWith("上班顺路"))
        row(people, position(people, "小王")).findViewById<View>(R.id.tv_pass).apply { assertEquals("通过", (this as TextView).text) }.performClick()
        waitFor { newPeople.isFinishing }
        assertEquals("添加好友成功", toastText())
        // After the resume, the list must hold 3 rows: the first row, 小李 and 小王.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(circle)     // back on the circle
        waitFor { friends.adapter.count == 3 }
    }
    @Test
    fun recommendedPeopleAndAPersonsProfileOpenDirectly() {
        val main = startApp()
        val me = loggedIn(main, "13655500007")
        myRoute(main, me, "世界之窗 22.5363 113.9735", "深圳大学 22.5333 113.9356")
        val near = Peer(server, "13655500008").register("小赵")
        near.setRoute("上班同路", 22.5405 to 113.9836, 22.517 to 113.936, "08:10")
        val recommend = launch(RecommendTongluActivity::class.java)
        val people = recommend.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        waitFor { position(people, "小赵") >= 0 }
        val pull = recommend.findViewById<PullToRefreshListView>(R.id.listview)
        pull.doPullRefreshing()
        // The pull refresh counts as done when the list's child at index 0 is GONE again.
        // Positions are looked up afresh afterwards, because rows may move.
        waitFor { pull.getChildAt(0).visibility == View.GONE }
        click(people, position(people, "小赵"))
        val info = follow(recommend, FriendInfoActivity::class.java)
        waitFor { text(info.window.decorView, R.id.tv_name) == "小赵" }
        assertTrue(text(info.window.decorView, R.id.tv_shun_persent).startsWith("上班顺路"))
        assertEquals("08:10", text(info.window.decorView, R.id.tv_start_time))
        row(people, position(people, "小赵")).findViewById<View>(R.id.tv_pass).performClick()      // 邀请
        assertEquals(me, near.await(3012)["content"].asJsonObject["userId"].asInt)
        // After the invite, near has received a 3012 message from the app user, and 小赵 drops out
        // of the recommendations.
        waitFor { position(people, "小赵") < 0 }
        assertEquals("申请添加同路好友成功", toastText())

        // Opens TongluDetailActivity with the sameWayUserId and isShowShunLu extras. Blocking from
        // there needs the confirm dialog and ends the screen.
        val detail = launch(TongluDetailActivity::class.java, Intent().putExtra("sameWayUserId", near.userId).putExtra("isShowShunLu", true))
        waitFor { text(detail.window.decorView, R.id.tv_name) == "小赵" }
        detail.findViewById<View>(R.id.tv_black).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        waitFor { detail.isFinishing }
        assertEquals("拉黑成功", toastText())
    }
}

fun click(list: ListView, position: Int) {
    // Passes the row view, the position and the adapter's item id to performItemClick, so the
    // list's item click listener runs as it would for a tap.
    list.performItemClick(row(list, position), position, list.adapter.getItemId(position))
}

/** The position of the row showing this name, or -1. */
fun position(list: ListView, name: String) = (0 until list.adapter.count).firstOrNull {
    // Rows without tv_name compare as null and never match. For example, rows [first row, 阿明] give
    // 1 for "阿明" and -1 for "小李".
    row(list, it).findViewById<TextView>(R.id.tv_name)?.text?.toString() == name } ?: -1

/**
 * Asks the adapter for a view with no recycled view passed in, so each call reads the adapter's
 * data as it is at that moment. The !! fails the test if no view comes back.
 */
fun row(list: ListView, position: Int) = list.adapter.getView(position, null, list)!!

/**
 * If the id is not in the view, this throws instead of returning an empty string.
 */
fun text(view: android.view.View, id: Int) = view.findViewById<TextView>(id).text.toString()

/** Types into a place field and picks the first suggestion, as a user does. */
fun AppTest.pick(screen: android.app.Activity, field: Int, list: Int, typed: String) {
    screen.findViewById<EditText>(field).apply { shadowOf(screen).setCurrentFocus(this); setText(typed) }
    val suggestions = screen.findViewById<ListView>(list)
    // Row 0 is clicked only after at least one suggestion has arrived for the typed text.
    waitFor { suggestions.adapter.count > 0 }
    click(suggestions, 0)
}

/** Gives the app's user and [peer] near routes in 上班同路 and makes them friends there. */
fun AppTest.friendsInOneCircle(main: MainActivity2, me: Int, peer: Peer) {
    // The order matters: the app's route, then the peer's route, then the peer's type 1103
    // request, then the app's passAddFriend. Waiting for 3013 on the peer holds the test until the
    // acceptance has reached it.
    myRoute(main, me)
    peer.setRoute("上班同路", 22.5548 to 114.0604, 22.5333 to 113.9356, "08:10")
    peer.call(1103, mapOf("userId" to peer.userId, "friendId" to me, "samewayId" to peer.circle, "friendSamewayId" to 0, "nickName" to "阿明", "content" to "上班同路"))
    main.socketManager.passAddFriend(AddFriendTo1(me, peer.userId, 0, peer.circle, "我", "上班同路"))
    peer.await(3013)
}

/** Sets my 上班同路 route through the app's socket and waits until the circles tab shows it (tests that count
 * recommendations use routes of their own, far from the others). */
fun AppTest.myRoute(main: MainActivity2, me: Int, from: String = "深圳市民中心 22.5431 114.0579", to: String = "南山科技园 22.541 113.948") {
    // Each argument is "name lat lon" split on spaces, so a name must contain no space. "深圳站
    // 22.5316 114.1176" gives 深圳站, 22.5316 and 114.1176. Fewer than three parts throws, and extra
    // parts are ignored.
    val (fromName, fromLat, fromLon) = from.split(" ")
    val (toName, toLat, toLon) = to.split(" ")
    // SetTongLuPath takes longitude before latitude, the reverse of the input strings, always with
    // time 08:00 and circle 上班同路.
    main.socketManager.setTongLuPath(SetTongLuPath(me, 0, fromName, fromLon, fromLat, toName, toLon, toLat, "08:00", "上班同路"))
    // The circles data is reloaded explicitly. Row 1's route must then become non-empty before the
    // helper returns.
    TongluFragment.instance.getTongluData()
    waitFor { text(row(circles(), 1), R.id.tv_route).isNotEmpty() }
}

/**
 * Needs TongluFragment.instance to have a view. The !! fails the test otherwise.
 */
fun circles() = TongluFragment.instance.view!!.findViewById<PullToRefreshListView>(R.id.listview).refreshableView

/** Opens 上班同路 from the circles tab. */
fun AppTest.openCircle(main: MainActivity2): TongluTypeActivity {
    // Row 1 of the circles list is 上班同路.
    click(circles(), 1)
    return follow(main, TongluTypeActivity::class.java)
}
