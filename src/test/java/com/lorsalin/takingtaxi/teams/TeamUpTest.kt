/*
 * Drives the team-up screens end to end against the test server: searching a destination, booking
 * a later team and then teaming up now, joining another user's team by scanning its QR code, and
 * being turned away from a full team. Other users are bare Peer clients registered on the same
 * server, while the app's user comes from startApp and loggedIn. Each team test waits for
 * main.startPoint to be set before tapping a card, as openRoom also does. TeamTest's @After ends
 * only the teams opened through openRoom.
 */
package com.lorsalin.takingtaxi.teams

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.FriendDetailActivity
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.NewTeamChatActivity
import com.lorsalin.takingtaxi.activity.SearchCityActivity
import com.lorsalin.takingtaxi.activity.ZutuanFromCodeActivity
import com.lorsalin.takingtaxi.activity.ZutuanYueActivity
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.social.Peer
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.TimeUtil
import com.lorsalin.takingtaxi.view.ScrollPickerView
import com.lorsalin.takingtaxi.vo.TongluDetail
import com.showame.setting.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TeamUpTest : TeamTest() {

    /** Scans the team's QR from the main screen and joins it for 深圳大学; returns the room. */
    private fun joinByQr(main: MainActivity2, tourId: String): NewTeamChatActivity {
        // The scanned text is the bare tourId, which is expected to open the join-by-code screen;
        // the phone number scanned in a later test opens a profile instead.
        scan(main, tourId)
        val join = follow(main, ZutuanFromCodeActivity::class.java)
        // The joiner still picks a destination of its own before the room opens.
        join.findViewById<View>(R.id.rl_go).performClick()
        pickDestination(join, "深圳大学")
        // Rooms joined this way are not added to TeamTest's captains list, so the @After does not
        // end them.
        return follow(join, NewTeamChatActivity::class.java)
    }

    @Test
    fun searchAPlaceByKeywordPickItAndFindItAmongRecentPlaces() {
        var search = launch(SearchCityActivity::class.java)
        var list = search.findViewById<ListView>(R.id.results_lv)
        // No place has been picked yet, so the list is expected to be empty before any keyword is
        // typed.
        assertEquals(0, list.adapter.count)
        search.findViewById<EditText>(R.id.end_place).setText("深圳大学")
        waitFor { list.adapter.count > 0 }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals("深圳大学", shadowOf(search).resultIntent.getStringExtra("title"))
        // 22.5333 is the same latitude the teamUp helper sends for 深圳大学; the 1e-6 delta allows for
        // double rounding.
        assertEquals(22.5333, shadowOf(search).resultIntent.getParcelableExtra<LatLng>("point")!!.latitude, 1e-6)

        search = launch(SearchCityActivity::class.java)
        list = search.findViewById(R.id.results_lv)
        // A second search screen with nothing typed already lists 深圳大学, because the pick above is
        // kept as a recent place.
        assertEquals("深圳大学", (list.adapter.getItem(0) as PoiItem).title)
        search.findViewById<EditText>(R.id.end_place).setText("火星基地")
        waitFor { true }
        // A keyword with no matches is expected to leave only the recent place in the list, rather
        // than emptying it.
        assertEquals(listOf("深圳大学"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as PoiItem).title })
    }

    @Test
    fun bookForTomorrowThenTeamUpNowLandingInTheRoomInTheCaptainSeat() {
        val main = startApp()
        val me = loggedIn(main, "13800000001")
        waitFor { main.startPoint != null }
        // swipes = -1 moves the pager one card back from its current item, which the test expects
        // to open the booking screen.
        tapCard(main, swipes = -1)
        val book = follow(main, ZutuanYueActivity::class.java)
        book.findViewById<View>(R.id.rl_go).performClick()
        // Going on before a time is chosen is refused with a toast.
        assertEquals("请选择预约时间", toastText())
        book.findViewById<View>(R.id.tv_date_yue).performClick()
        val picker = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Position 1 of the day column pairs with StringUtils.get7Data()[1], and the team's
        // startTime is later checked to start with that entry.
        picker.findViewById<ScrollPickerView>(R.id.pop_day).setSelectedPosition(1)
        picker.findViewById<View>(R.id.confirm_text).performClick()
        book.findViewById<View>(R.id.rl_go).performClick()
        pickDestination(book, "深圳大学")
        var room = follow(book, NewTeamChatActivity::class.java)
        waitFor { room.findViewById<TextView>(R.id.tv_seat).text.isNotEmpty() }
        assertTrue(room.teamInfo.startTime.startsWith(StringUtils.get7Data()[1]))
        // The time label is TimeUtil.getStartTime applied to the same startTime, so the screen and
        // the team data must agree.
        assertEquals(TimeUtil.getStartTime(room.teamInfo.startTime), room.findViewById<TextView>(R.id.time_text).text.toString())
        room.onBackPressed()
        // Leaving a room asks for confirmation; btn_sure accepts it and the room finishes, and
        // only after that does the same user team up now below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        waitFor { room.isFinishing }

        // openRoom records this captain, so TeamTest's @After ends the team once the test is over.
        room = openRoom(main, "深圳大学")
        // The room keeps the current tourId in shared preferences, and it must match what the
        // server holds for the user.
        assertEquals(server.currentTourOf(me), SharedPreferencesHelper.getString(room, "tourId"))
        assertEquals("副驾驶位", room.findViewById<TextView>(R.id.tv_seat).text.toString())
        assertEquals("目的地：深圳大学", room.findViewById<TextView>(R.id.tv_addr).text.toString())
        assertEquals("现在出发", room.findViewById<TextView>(R.id.time_text).text.toString())
        // The captain flag shows on seat 1, the seat the user holds as 副驾驶位.
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.tv_captain_flag1).visibility)
    }

    @Test
    fun aSecondUserJoinsByTheTeamQrGetsTheMissedMessagesAndAScannedPhoneOpensThatUser() {
        // The captain is a bare client. Its team is made with teamUp, and the 3004 send puts a
        // message into the team before the app user joins.
        val captain = Peer(server, "13800000011").register("队长甲")
        val tourId = teamUp(captain, 1)["content"].asJsonObject["tourId"].asString
        captain.send(3004, mapOf("userId" to captain.userId, "tourId" to tourId, "content" to "扫码上车", "senderId" to captain.userId, "tourType" to 1))
        val main = startApp()
        val me = loggedIn(main, "13800000012")
        waitFor { main.startPoint != null }

        val room = joinByQr(main, tourId)
        // The room is ready once the captain's nickname is filled in.
        waitFor { room.findViewById<TextView>(R.id.tv_name_2).text == "队长甲" }
        assertEquals(tourId, server.currentTourOf(me))
        assertEquals("后排左座", room.findViewById<TextView>(R.id.tv_seat).text.toString())
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.tv_captain_flag2).visibility)
        // The captain's client is pushed team info that has the app user in seat 2.
        assertEquals(me, captain.await(2001)["content"].asJsonObject["seat2MemberId"].asInt)
        val messages = room.findViewById<RecyclerView>(R.id.msg_list)
        // The message sent before joining reaches the late joiner as the only entry in the list.
        waitFor { messages.adapter?.itemCount == 1 }
        assertEquals("扫码上车", (messages.adapter as MsgDetailAdapter).getIMMessage(0).content)

        // Scanning a phone number instead of a tourId is expected to open that user's
        // FriendDetailActivity, carrying a TongluDetail.
        scan(main, captain.tel)
        // The detail screen starts only after a lookup, so the test waits for it rather than
        // reading the next started activity at once.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(FriendDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(captain.userId, (detail.getSerializableExtra("friendInfo") as TongluDetail).userId)

        // After the captain's 1210 call, the room is expected to close and the stored tourId to be
        // cleared to an empty string.
        captain.call(1210, mapOf("userId" to captain.userId, "tourId" to tourId, "tourType" to 1))
        waitFor { room.isFinishing }
        assertEquals("", SharedPreferencesHelper.getString(room, "tourId"))
    }

    @Test
    fun joiningAFullTeamByQrClosesTheRoom() {
        // Four bare clients use phones 13800000020 to 13800000023. peers[0] starts the team and
        // the other three join it, each answered with code 0, so all four seats are taken.
        val peers = (0..3).map { Peer(server, "1380000002$it").register("队员$it") }
        val tourId = teamUp(peers[0], 1)["content"].asJsonObject["tourId"].asString
        peers.drop(1).forEach { assertEquals(0, teamUp(it, 1, tourId)["code"].asInt) }
        val main = startApp()
        val me = loggedIn(main, "13800000029")
        waitFor { main.startPoint != null }

        val room = joinByQr(main, tourId)
        // The room opens and then finishes itself with result code 111, and the server keeps the
        // user out of any tour.
        waitFor { room.isFinishing }
        assertEquals(111, shadowOf(room).resultCode)
        assertEquals("", server.currentTourOf(me))
    }
}
