package com.lorsalin.takingtaxi.older

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.MainActivity
import com.lorsalin.takingtaxi.activity.MeteredActivity
import com.lorsalin.takingtaxi.activity.SearchCityActivity
import com.lorsalin.takingtaxi.activity.TeamChatActivity2
import com.lorsalin.takingtaxi.activity.ValuationActivity
import com.lorsalin.takingtaxi.activity.ValuationSuccessActivity
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.social.Peer
import com.showame.setting.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OlderHomeTest : AppTest() {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Opens the old map home for a logged-in user and waits for its location fix. */
    private fun home(phone: String): Pair<MainActivity, Int> {
        val userId = loggedIn(startApp(), phone)
        val home = launch(MainActivity::class.java)
        waitFor { home.findViewById<TextView>(R.id.start_text).text != "未知" }
        return home to userId
    }

    /** Picks [place] as the destination on the old home and opens the team room it leads to. */
    private fun toRoom(home: MainActivity, place: String): TeamChatActivity2 {
        home.findViewById<View>(R.id.home_target_site).performClick()
        val searchIntent = shadowOf(home).peekNextStartedActivity()
        val search = follow(home, SearchCityActivity::class.java)
        search.findViewById<EditText>(R.id.end_place).setText(place)
        val results = search.findViewById<ListView>(R.id.results_lv)
        waitFor { results.adapter != null && results.adapter.count > 0 }
        shadowOf(results).performItemClick(0)
        shadowOf(home).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        return follow(home, TeamChatActivity2::class.java)
    }

    @Test
    fun aDestinationPickedOnTheOldHomeOpensTheTeamRoomWithANewTeam() {
        val (home, userId) = home("13900000201")
        val room = toRoom(home, "世界之窗")
        waitFor { room.findViewById<TextView>(R.id.tv_pay).text == "收钱" }
        assertEquals(server.currentTourOf(userId), SharedPreferencesHelper.getString(context, "tourId"))
        assertEquals("世界之窗", room.findViewById<TextView>(R.id.end_text).text.toString())
    }

    @Test
    fun aMemberPaysTheCaptainAMeteredFareFromTheBalance() {
        val captain = Peer(server, "13900000211").register("队长")
        captain.call(1201, mapOf("userId" to captain.userId, "maxDistance" to 0, "nickName" to "队长", "startTime" to "",
            "fromWhere" to "深圳市民中心", "fromWhereLat" to "22.5431", "fromWhereLon" to "114.0579",
            "toWhere" to "深圳站", "toWhereLat" to "22.5316", "toWhereLon" to "114.1176", "city" to "深圳市", "tourType" to 0))
        val (home, userId) = home("13900000212")
        server.addBalance(userId, 5000)
        server.setPayPassword(userId, "123456")
        val room = toRoom(home, "深圳站")
        waitFor { room.findViewById<TextView>(R.id.tv_pay).text == "支付" }
        assertEquals(server.currentTourOf(captain.userId), server.currentTourOf(userId))

        room.findViewById<View>(R.id.pay_image).performClick()
        val valuation = follow(room, ValuationActivity::class.java)
        valuation.findViewById<View>(R.id.one_layout).performClick()
        valuation.findViewById<View>(R.id.next_text).performClick()
        val metered = follow(valuation, MeteredActivity::class.java)
        metered.findViewById<View>(R.id.next_text).performClick()
        assertEquals("请输入总行程费用！", toastText())

        metered.findViewById<EditText>(R.id.et_input_price).setText("30")
        metered.findViewById<View>(R.id.next_text).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pay_pwd).setText("123456")
        waitFor { toastText() == "支付成功" }
        val receipt = follow(metered, ValuationSuccessActivity::class.java)
        assertEquals("¥30.0", receipt.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals(2000, server.balanceOf(userId))
        assertEquals(3000, server.balanceOf(captain.userId))
        assertEquals("2002", captain.await(2002)["type"].asString)
        // the team update marks the seat paid: paying again is refused
        waitFor { room.mIsPayed[0] == 1 }
        room.findViewById<View>(R.id.tv_pay).performClick()
        assertEquals("您已经支付过了！", toastText())
        captain.close()
    }

    @Test
    fun nearbyUsersShowOnTheOldHomeMap() {
        val peer = Peer(server, "13900000203").register("近邻")
        peer.call(1303, mapOf("fromWhereLat" to "22.54321", "fromWhereLon" to "114.05801"))
        val (home, _) = home("13900000202")
        home.findViewById<View>(R.id.rl_refresh).performClick()
        val map = home.findViewById<CPMapView>(R.id.map_view).map
        waitFor { map.mapScreenMarkers.any { it.position.latitude == 22.54321 && it.position.longitude == 114.05801 } }
        // my own point is drawn after the near users
        assertEquals(22.5431, map.mapScreenMarkers.last().position.latitude, 1e-6)
        peer.close()
    }
}
