/*
 * Tests the older map home screen, MainActivity. home places the device at an optional position,
 * logs in through the full app and waits for a location fix. toRoom picks a destination through
 * the search screen and follows into the team room. joinCaptain prepares a captain on a Peer
 * client first, so the app's user joins an existing team. The tests then check messaging, member
 * cards, payments from the balance, and nearby markers against what the backend records.
 */
package com.lorsalin.takingtaxi.older

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.MainActivity
import com.lorsalin.takingtaxi.activity.MemberDetailActivity
import com.lorsalin.takingtaxi.activity.MeteredActivity
import com.lorsalin.takingtaxi.activity.PayActivity
import com.lorsalin.takingtaxi.activity.SearchCityActivity
import com.lorsalin.takingtaxi.activity.TeamChatActivity2
import com.lorsalin.takingtaxi.activity.ValuationActivity
import com.lorsalin.takingtaxi.activity.ValuationSuccessActivity
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.social.Peer
import com.lorsalin.takingtaxi.social.text
import com.showame.setting.utils.SharedPreferencesHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Every test places its device at its own position and uses its own phone numbers, so teams left
 * on the shared server do not match across tests.
 */
class OlderHomeTest : AppTest() {
    /**
     * A getter rather than a stored value, so each call reads the application of the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun backToTheDefaultPosition() {
        // home may set these properties. Clearing them keeps later tests at the default position.
        System.clearProperty("taxi.lat")
        System.clearProperty("taxi.lon")
    }

    /**
     * Opens the old map home for a logged-in user (on a device at [at], a place no other test
     * departs from, so no earlier team matches) and waits for its location fix.
     */
    private fun home(phone: String, at: Pair<Double, Double>? = null): Pair<MainActivity, Int> {
        // The position is set before login and before the home screen starts, so the location fix
        // reports it.
        at?.let { System.setProperty("taxi.lat", "${it.first}"); System.setProperty("taxi.lon", "${it.second}") }
        val userId = loggedIn(startApp(), phone)
        val home = launch(MainActivity::class.java)
        // The start label still shows 未知 until the first location fix fills it in.
        waitFor { home.findViewById<TextView>(R.id.start_text).text != "未知" }
        return home to userId
    }

    /** Picks [place] as the destination on the old home and opens the team room it leads to. */
    private fun toRoom(home: MainActivity, place: String): TeamChatActivity2 {
        home.findViewById<View>(R.id.home_target_site).performClick()
        // The intent is peeked before follow takes it from the queue, because receiveResult must
        // be given the same intent that started the search.
        val searchIntent = shadowOf(home).peekNextStartedActivity()
        val search = follow(home, SearchCityActivity::class.java)
        search.findViewById<EditText>(R.id.end_place).setText(place)
        val results = search.findViewById<ListView>(R.id.results_lv)
        waitFor { results.adapter != null && results.adapter.count > 0 }
        shadowOf(results).performItemClick(0)
        // The search screen's own result is fed back to the home, as the system would do once the
        // search finishes.
        shadowOf(home).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        return follow(home, TeamChatActivity2::class.java)
    }

    /**
     * A captain on a bare client sets off from [at] to 深圳站 for ¥56, and the app's user [phone]
     * joins from the old home; returns the captain, the user's id and the user's team room.
     */
    private fun joinCaptain(captainPhone: String, phone: String, at: Pair<Double, Double>): Triple<Peer, Int, TeamChatActivity2> {
        // The captain must be at the same point the user later starts from, with maxDistance 0, so
        // the user's search matches this team.
        val captain = Peer(server, captainPhone).register("队长")
        captain.call(1201, mapOf("userId" to captain.userId, "maxDistance" to 0, "nickName" to "队长", "startTime" to "",
            "fromWhere" to "前海深港合作区", "fromWhereLat" to "${at.first}", "fromWhereLon" to "${at.second}",
            "toWhere" to "深圳站", "toWhereLat" to "22.5316", "toWhereLon" to "114.1176", "city" to "深圳市", "tourType" to 0))
        // A total fee of 56 is set for the team. With two members, each share is 28, which the
        // payment test expects.
        captain.call(1219, mapOf("userId" to captain.userId, "newTotalFee" to "56"))
        val (home, userId) = home(phone, at)
        val room = toRoom(home, "深圳站")
        // A team member's pay button reads 支付, while a captain's reads 收钱. So this wait also
        // confirms that the user joined instead of creating a team.
        waitFor { room.findViewById<TextView>(R.id.tv_pay).text == "支付" }
        // Both users must be on the same trip on the server, not just show matching screens.
        assertEquals(server.currentTourOf(captain.userId), server.currentTourOf(userId))
        return Triple(captain, userId, room)
    }

    @Test
    fun aDestinationPickedOnTheOldHomeOpensTheTeamRoomWithANewTeam() {
        val (home, userId) = home("13900000201", at = 22.4860 to 113.9130)
        val room = toRoom(home, "世界之窗")
        waitFor { room.findViewById<TextView>(R.id.tv_pay).text == "收钱" }
        assertEquals(server.currentTourOf(userId), SharedPreferencesHelper.getString(context, "tourId"))
        assertEquals("世界之窗", room.findViewById<TextView>(R.id.end_text).text.toString())
    }

    @Test
    fun aMemberAndTheCaptainExchangeTextsAndTheMemberSeesTheCaptainsCard() {
        val (captain, _, room) = joinCaptain("13900000221", "13900000222", 22.55 to 113.93)
        // The captain's sex, a verified company email and one like from a third user set up the
        // member card that the checks below read.
        captain.call(1009, mapOf("userId" to captain.userId, "sex" to 0))
        captain.call(1003, mapOf("userId" to captain.userId, "companyEmail" to "dui@corp.example"))
        captain.call(1004, mapOf("userId" to captain.userId, "vcode" to server.lastEmailCode("dui@corp.example")))
        // The third user's single call gives the captain 1 like. The upvote later in this test
        // raises it to 2.
        Peer(server, "13900000223").register("路人").use { it.call(1213, mapOf("userId" to it.userId, "friendId" to captain.userId)) }
        val list = room.findViewById<RecyclerView>(R.id.msg_list)
        // Reads the text of the last bound message row. The test waits on it because replies
        // arrive on other threads.
        fun lastShown() = list.getChildAt(list.childCount - 1)?.findViewById<TextView>(R.id.msg_content)?.text.toString()
        room.findViewById<EditText>(R.id.message_edit).setText("我在路口")
        room.findViewById<View>(R.id.send_layout).performClick()
        waitFor { lastShown() == "我在路口" }
        // await returns the captain's next message of that type, confirming that the server
        // forwarded the member's text.
        assertEquals("我在路口", captain.await(3004)["content"].asJsonObject["content"].asString)
        captain.send(3004, mapOf("userId" to captain.userId, "tourId" to server.currentTourOf(captain.userId), "content" to "马上到"))
        waitFor { lastShown() == "马上到" }
        // Index 1 is the second message, the captain's reply, which carries the captain's
        // nickname.
        assertEquals("队长", (list.adapter as MsgDetailAdapter).getIMMessage(1).name)

        room.findViewById<RecyclerView>(R.id.member_list).getChildAt(0).findViewById<View>(R.id.header_image).performClick()
        val card = follow(room, MemberDetailActivity::class.java)
        val sex = card.findViewById<ImageView>(R.id.iv_sex)
        waitFor { sex.drawable != null }
        // Sex 0 on the server shows the member_girl_bg icon and the fun_girl_bg header.
        assertEquals(R.mipmap.member_girl_bg, shadowOf(sex.drawable).createdFromResId)
        assertEquals(R.mipmap.fun_girl_bg, shadowOf(card.findViewById<ImageView>(R.id.head_image).drawable).createdFromResId)
        assertEquals("1", text(card.window.decorView, R.id.tv_likes))
        assertEquals(R.mipmap.tong_bg, shadowOf(card.findViewById<ImageView>(R.id.iv_email).background).createdFromResId)
        card.findViewById<View>(R.id.upvote_text).performClick()
        // The card reloads the like count after the upvote and shows 2.
        waitFor { text(card.window.decorView, R.id.tv_likes) == "2" }

        room.selectPhoto()
        answerGalleryPick(room)
        // The picture message reaches the captain and is bound as row 2 of the list. The 2-second
        // recording becomes row 3.
        assertEquals(3005, captain.await(3005)["type"].asInt)
        fun lastBound() = list.getChildAdapterPosition(list.getChildAt(list.childCount - 1))
        waitFor { lastBound() == 2 }
        finishRecording(room.voiceBtn, 2)
        assertEquals(3006, captain.await(3006)["type"].asInt)
        waitFor { lastBound() == 3 }
        captain.close()
    }

    @Test
    fun aMemberPaysTheShareThenAMeteredFareFromTheBalanceEachOnce() {
        val (captain, userId, room) = joinCaptain("13900000211", "13900000212", 22.53 to 113.9)
        // Balances are counted in hundredths. 10000 is 100.00, and paying the share of 28.00
        // leaves 7200.
        server.addBalance(userId, 10000)
        server.setPayPassword(userId, "123456")
        room.findViewById<View>(R.id.tv_pay).performClick()
        val pay = follow(room, PayActivity::class.java)
        // The balance text contains ¥ once the server's reply has arrived.
        waitFor { pay.findViewById<TextView>(R.id.tv_balance).text.contains("¥") }
        pay.findViewById<View>(R.id.rl_weixin).performClick()
        pay.findViewById<View>(R.id.btn_pay).performClick()
        // The first payment option only hands a request to the payment SDK, which is checked
        // through its log line. The balance option below is the one that completes the payment.
        waitFor { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq, req type = 5") } }
        pay.findViewById<View>(R.id.rl_balance).performClick()
        pay.findViewById<View>(R.id.btn_pay).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pay_pwd).setText("123456")
        waitFor { pay.isFinishing }
        // The finished payment screen is destroyed the way the system would do it. The activity it
        // started can still be followed afterwards.
        destroy(pay)
        assertEquals("¥28.0", follow(pay, ValuationSuccessActivity::class.java).findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals(7200, server.balanceOf(userId))

        // a later pay-password check on another screen pays only there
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
        assertTrue(metered.isFinishing)
        val receipt = follow(metered, ValuationSuccessActivity::class.java)
        assertEquals("¥30.0", receipt.findViewById<TextView>(R.id.tv_price).text.toString())
        // The metered fare of 30.00 is taken from the user's remaining 7200, leaving 4200. The
        // captain received 2800 + 3000 = 5800.
        assertEquals(4200, server.balanceOf(userId))
        assertEquals(5800, server.balanceOf(captain.userId))
        // The captain is told of each payment once, in order, with the fee formatted to two
        // decimals.
        assertEquals(listOf("28.00", "30.00"), List(2) { captain.await(2002)["content"].asJsonObject["fee"].asString })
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
