package com.lorsalin.takingtaxi.teams

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.FriendDetailActivity
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.NewTeamChatActivity
import com.lorsalin.takingtaxi.activity.SearchCityActivity
import com.lorsalin.takingtaxi.activity.ZutuanFromCodeActivity
import com.lorsalin.takingtaxi.activity.ZutuanNowActivity
import com.lorsalin.takingtaxi.activity.ZutuanYueActivity
import com.lorsalin.takingtaxi.social.Peer
import com.lorsalin.takingtaxi.vo.TongluDetail
import com.showame.setting.utils.SharedPreferencesHelper
import io.github.xudaojie.qrcodelib.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupWindow

class TeamUpTest : AppTest() {

    /** Taps the card shown on the team-up tab (a touch without a swipe opens its screen). */
    private fun tapCard(main: MainActivity2, swipes: Int = 0) {
        while (shadowOf(main).nextStartedActivity != null) Unit
        val vp = main.findViewById<ViewPager>(R.id.vp)
        vp.currentItem = vp.currentItem + swipes
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** Picks the first place found for [place] in the destination search [from] opened. */
    private fun pickDestination(from: Activity, place: String) {
        val request = shadowOf(from).peekNextStartedActivityForResult()
        val search = follow(from, SearchCityActivity::class.java)
        search.findViewById<EditText>(R.id.end_place).setText(place)
        val list = search.findViewById<ListView>(R.id.results_lv)
        waitFor { list.adapter.count > 0 }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        shadowOf(from).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    }

    /** Scans [text] from the team-up tab, through the scanner stand-in. */
    private fun scan(main: MainActivity2, text: String) {
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.iv_scan).performClick()
        val open = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).nextStartedActivity
        val camera = launch(CaptureActivity::class.java, Intent(open).putExtra("result", text))
        shadowOf(main).receiveResult(open, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    private fun teamUp(peer: Peer, tourType: Int, tourId: String = "") = peer.call(1201, mapOf("userId" to peer.userId,
        "maxDistance" to 500, "nickName" to "", "startTime" to "", "fromWhere" to "深圳市民中心", "fromWhereLon" to "114.0579",
        "fromWhereLat" to "22.5431", "toWhere" to "深圳大学", "toWhereLon" to "113.9356", "toWhereLat" to "22.5333",
        "city" to "深圳市", "tourType" to tourType, "tourId" to tourId))

    @Test
    fun searchAPlaceByKeywordPickItAndFindItAmongRecentPlaces() {
        var search = launch(SearchCityActivity::class.java)
        var list = search.findViewById<ListView>(R.id.results_lv)
        assertEquals(0, list.adapter.count)
        search.findViewById<EditText>(R.id.end_place).setText("深圳大学")
        waitFor { list.adapter.count > 0 }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals("深圳大学", shadowOf(search).resultIntent.getStringExtra("title"))
        assertEquals(22.5333, shadowOf(search).resultIntent.getParcelableExtra<LatLng>("point")!!.latitude, 1e-6)

        search = launch(SearchCityActivity::class.java)
        list = search.findViewById(R.id.results_lv)
        assertEquals("深圳大学", (list.adapter.getItem(0) as PoiItem).title)
        search.findViewById<EditText>(R.id.end_place).setText("火星基地")
        waitFor { true }
        assertEquals(listOf("深圳大学"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as PoiItem).title })
    }

    @Test
    fun teamUpNowLandsInTheRoomInTheCaptainSeatAndBookingNeedsATime() {
        val main = startApp()
        val me = loggedIn(main, "13800000001")
        waitFor { main.startPoint != null }
        tapCard(main, swipes = -1)
        val book = follow(main, ZutuanYueActivity::class.java)
        book.findViewById<View>(R.id.rl_go).performClick()
        assertEquals("请选择预约时间", toastText())

        tapCard(main)
        val now = follow(main, ZutuanNowActivity::class.java)
        now.findViewById<View>(R.id.rl_go).performClick()
        pickDestination(now, "深圳大学")
        val room = follow(now, NewTeamChatActivity::class.java)
        waitFor { room.findViewById<TextView>(R.id.tv_seat).text.isNotEmpty() }
        assertEquals(server.currentTourOf(me), SharedPreferencesHelper.getString(room, "tourId"))
        assertEquals("副驾驶位", room.findViewById<TextView>(R.id.tv_seat).text.toString())
        assertEquals("目的地：深圳大学", room.findViewById<TextView>(R.id.tv_addr).text.toString())
        assertEquals("现在出发", room.findViewById<TextView>(R.id.time_text).text.toString())
    }

    @Test
    fun aSecondUserJoinsByTheTeamQrAndAScannedPhoneOpensThatUser() {
        val captain = Peer(server, "13800000011").register("队长甲")
        val tourId = teamUp(captain, 1)["content"].asJsonObject["tourId"].asString
        val main = startApp()
        val me = loggedIn(main, "13800000012")
        waitFor { main.startPoint != null }

        scan(main, tourId)
        val join = follow(main, ZutuanFromCodeActivity::class.java)
        join.findViewById<View>(R.id.rl_go).performClick()
        pickDestination(join, "深圳大学")
        val room = follow(join, NewTeamChatActivity::class.java)
        waitFor { room.findViewById<TextView>(R.id.tv_name_2).text == "队长甲" }
        assertEquals(tourId, server.currentTourOf(me))
        assertEquals("后排左座", room.findViewById<TextView>(R.id.tv_seat).text.toString())
        assertEquals(me, captain.await(2001)["content"].asJsonObject["seat2MemberId"].asInt)

        scan(main, captain.tel)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(FriendDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(captain.userId, (detail.getSerializableExtra("friendInfo") as TongluDetail).userId)
    }
}
