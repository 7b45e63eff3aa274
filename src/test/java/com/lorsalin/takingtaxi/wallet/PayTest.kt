/*
 * Checks fares and payments made through the app's pay screens, with balances read back from the
 * server in cents. A team is formed by the app user through socketManager.findTeam or by a captain
 * Peer on route, and the other side joins it by tourId. The team info then feeds fareScreen, which
 * builds the fare screen's member list the way the room would. Paying goes from the fare screen to
 * NewPayActivity and then pay(), which chooses a way and, for the balance, types the pay password
 * set by MoneyTest.user. WeChat and Alipay payments stay pending until the test confirms them on
 * the server.
 */
package com.lorsalin.takingtaxi.wallet

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.CreateRingActivity
import com.lorsalin.takingtaxi.activity.NewPayActivity
import com.lorsalin.takingtaxi.activity.ShouqianActivity
import com.lorsalin.takingtaxi.activity.UserInfoActivity
import com.lorsalin.takingtaxi.fragment.CommonRingFragment
import com.lorsalin.takingtaxi.fragment.TongluFragment
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.social.Peer
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayout
import com.lorsalin.takingtaxi.vo.FindTeam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PayTest : MoneyTest() {

    /**
     * These are the same route fields findTeam passes in FindTeam, so teams made by bare clients
     * and by the app match.
     */
    private val route = mapOf("maxDistance" to 1000, "tourType" to 1, "startTime" to "2030-01-01 08:00", "fromWhere" to "东门",
        "fromWhereLat" to "39.90", "fromWhereLon" to "116.40", "toWhere" to "西站", "toWhereLat" to "39.95", "toWhereLon" to "116.32")

    /** The app's user books a team on [route], or joins the team [tourId]. */
    private fun findTeam(userId: Int, tourId: String = "") = main.socketManager.findTeam(FindTeam(userId = userId, maxDistance = 1000,
        startTime = "2030-01-01 08:00", fromWhere = "东门", fromWhereLat = "39.90", fromWhereLon = "116.40", toWhere = "西站",
        toWhereLat = "39.95", toWhereLon = "116.32", tourType = 1, tourId = tourId))

    /** A booked team of a captain on a bare client, joined by the app's user; returns the captain and the team. */
    private fun teamWithCaptain(phone: String, memberId: Int): Pair<Peer, JsonObject> {
        val captain = Peer(server, phone).register("队长")
        // The captain makes the team with a raw 1201 call on route, and the tourId comes back in
        // the reply's content.
        val tourId = captain.call(1201, route + ("userId" to captain.userId))["content"].asJsonObject["tourId"].asString
        // The app user joins through the socket manager. The captain's next 2001 push carries the
        // team info with the joiner's seat, and fareScreen reads that info.
        findTeam(memberId, tourId)
        return captain to captain.await(2001)["content"].asJsonObject
    }

    /** The fare screen as the team room opens it: four seats built from the team info. */
    private fun fareScreen(team: JsonObject): ShouqianActivity {
        // Seats 1 to 4 are read from the seat{i} fields. roles is 0 for seat 1, 1 for a taken seat
        // and 2 for an empty one; for example, seat3MemberId 0 gives roles 2.
        val seats = ArrayList((1..4).map { i ->
            TeamMember().apply {
                memberId = team["seat${i}MemberId"].asInt
                name = team["seat${i}MemberNickName"].asString
                roles = if (i == 1) 0 else if (memberId > 0) 1 else 2
                price = team["seat${i}NewPrice"].asString
                // An empty old price is replaced by 0.00.
                oldPrice = team["seat${i}OldPrice"].asString.ifEmpty { "0.00" }
                // payed is read only for seats 2 to 4, so seat 1 keeps the TeamMember default.
                if (i > 1) payed = team["seat${i}Payed"].asInt
            }
        })
        // memberlist, tourType and tourId are the extras the fare screen is launched with here.
        return launch(ShouqianActivity::class.java, Intent().putParcelableArrayListExtra("memberlist", seats)
            .putExtra("tourType", 1).putExtra("tourId", team["tourId"].asString))
    }

    /** Chooses a way on the pay screen (after its balance arrived) and pays; by balance with the pay password. */
    private fun pay(pay: NewPayActivity, way: Int, password: Boolean = way == R.id.rl_balance) {
        // The balance label gains ¥ once the balance has arrived, and the helper waits for that
        // before choosing a way.
        waitFor { text(pay, R.id.tv_balance).contains("¥") }
        click(pay, way)
        click(pay, R.id.btn_pay)
        // With too little balance a toast appears and no password dialog opens, which is why
        // callers can pass password = false.
        if (password) ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pay_pwd).setText("123456")
    }

    @Test
    fun captainSetsTheFare() {
        // The app user is the captain here and has no money, so the fare screen shows 收钱.
        val id = user("13700000021", 0)
        val member = Peer(server, "13700000031").register("队员")
        findTeam(id)
        // findTeam answers asynchronously, so the member can join only once the server holds the
        // user's tourId.
        waitFor { server.currentTourOf(id).isNotEmpty() }
        val team = member.call(1201, route + ("userId" to member.userId) + ("tourId" to server.currentTourOf(id)))["content"].asJsonObject

        val fare = fareScreen(team)
        assertEquals("收钱", fare.findViewById<TitleView>(R.id.titleView).title)
        // One member has joined and has not paid.
        assertEquals("1人未支付", text(fare, R.id.tv_nopay_count))
        val money = fare.findViewById<EditText>(R.id.ed_money)
        money.setText("0")
        // IME_ACTION_DONE submits the amount, and 0 is refused on the spot with a toast.
        money.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("修改金额必须大于0", toastText())
        money.setText("88")
        money.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { toastText() == "修改成功" }
        // 88 for a two-person team gives the member a seat2NewPrice of 44.00; this value is pushed
        // to the member and also shown on the screen.
        assertEquals("44.00", member.await(2001)["content"].asJsonObject["seat2NewPrice"].asString)
        assertEquals("待支付44.00元", text(fare, R.id.tv_money1))
        member.close()
    }

    @Test
    fun memberPaysTheFareFromTheBalanceAndTheCaptainIsTold() {
        // The member starts with 20000 cents. The captain is a bare client, so the title reads 付钱.
        val id = user("13700000022", 20000)
        val (captain, team) = teamWithCaptain("13700000032", id)
        val fare = fareScreen(team)
        assertEquals("付钱", fare.findViewById<TitleView>(R.id.titleView).title)
        val share = text(fare, R.id.tv_pay_money)
        // The share text is in yuan with two decimals. Math.round guards the conversion: for
        // example, 0.29 × 100 is 28.999999999999996 as a double, which toInt alone would turn into
        // 28.
        val cents = Math.round(share.toDouble() * 100).toInt()
        click(fare, R.id.btn_pay)
        val pay = follow(fare, NewPayActivity::class.java)
        pay(pay, R.id.rl_balance)
        waitFor { pay.isFinishing }
        assertEquals("支付成功", toastText())
        // The captain's 2002 push carries the paid fee as the same string the screen showed.
        assertEquals(share, captain.await(2002)["content"].asJsonObject["fee"].asString)
        waitFor { fare.findViewById<View>(R.id.rl_shou).visibility == View.VISIBLE }
        assertEquals("已支付${share}元", text(fare, R.id.tv_money))
        // The share moves, in cents, from the member's balance to the captain's.
        assertEquals(20000 - cents, server.balanceOf(id))
        assertEquals(cents, server.balanceOf(captain.userId))

        // A second pay screen built from the same intent tries to pay the same fare again. It gets
        // a failure toast, stays open, and no money moves.
        val again = launch(NewPayActivity::class.java, pay.intent)
        pay(again, R.id.rl_balance)
        waitFor { toastText() == "支付失败" }
        assertFalse(again.isFinishing)
        assertEquals(20000 - cents, server.balanceOf(id))
        captain.close()
    }

    @Test
    fun tooLittleBalanceWeChatAndAlipayLeaveTheFareUnpaid() {
        // The member has no balance, so the balance way only toasts and opens no password dialog.
        val id = user("13700000023", 0)
        val (captain, team) = teamWithCaptain("13700000033", id)
        val fare = fareScreen(team)
        click(fare, R.id.btn_pay)
        val pay = follow(fare, NewPayActivity::class.java)
        pay(pay, R.id.rl_balance, password = false)
        assertEquals("抱歉，余额不足，请用其它方式支付！", toastText())
        pay(pay, R.id.rl_zfb)
        // Alipay leaves a pending order on the server while the app reports failure.
        waitFor { toastText() == "支付失败" && server.pendingPaymentOf(id) != null }
        val alipayOrder = server.pendingPaymentOf(id)
        pay(pay, R.id.rl_weixin)
        // WeChat creates a new pending order in place of the Alipay one. settle then lets late
        // replies arrive before the test checks that nothing was paid.
        waitFor { server.pendingPaymentOf(id) != alipayOrder }
        settle()
        assertFalse(pay.isFinishing)
        assertEquals(0, server.balanceOf(captain.userId))

        // Confirming the latest pending order on the server completes the payment, closes the pay
        // screen and pushes a positive fee to the captain.
        server.confirmPayment(server.pendingPaymentOf(id)!!)
        waitFor { pay.isFinishing }
        assertEquals("支付成功", toastText())
        assertTrue(captain.await(2002)["content"].asJsonObject["fee"].asString.toDouble() > 0)
        captain.close()
    }

    /** The circle names the circles tab shows. */
    private fun circleNames(): List<String> {
        // The tab's ListView sits inside a PullToRefreshListView, and mapNotNull skips rows that
        // have no tv_name.
        val list = TongluFragment.instance.view!!.findViewById<PullToRefreshListView>(R.id.listview).refreshableView as ListView
        return (0 until list.adapter.count).mapNotNull { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tv_name)?.text?.toString() }
    }

    @Test
    fun createACircleUpgradeItAndRemoveATagByBalance() {
        // 3000 cents covers the 10.00 circle and the 20.00 upgrade exactly, leaving 0.
        val id = user("13700000024", 3000)
        val create = launch(CreateRingActivity::class.java)
        val tab = create.supportFragmentManager.fragments.first { it is CommonRingFragment }.view!!
        tab.findViewById<View>(R.id.btn_pay).performClick()
        // Paying without a name is refused with a toast before any pay screen starts.
        assertEquals("请填写圈子名称", toastText())
        tab.findViewById<EditText>(R.id.et_name).setText("上班路")
        tab.findViewById<View>(R.id.btn_pay).performClick()
        var pay = follow(create, NewPayActivity::class.java)
        assertEquals("10.00", text(pay, R.id.tv_money))
        pay(pay, R.id.rl_balance)
        // Both screens finish and the new circle shows on the circles tab.
        waitFor { pay.isFinishing && create.isFinishing && "上班路" in circleNames() }

        val other = Peer(server, "13700000034").register("旁人")
        // Another client's 1108 call lists the app user's circles and picks the one named 上班路;
        // each call of circle() reads fresh data.
        fun circle() = other.call(1108, mapOf("userId" to id, "pageNum" to 0, "pageSize" to 10))["content"].asJsonArray
            .map { it.asJsonObject }.first { it["name"].asString == "上班路" }
        // The circle's type is 2 before the upgrade and 3 after it.
        assertEquals(2, circle()["type"].asInt)
        // The upgrade pay screen is launched directly with price 20.00, billType 10 and the
        // circle's samewayId.
        pay = launch(NewPayActivity::class.java, Intent().putExtra("nowPrice", "20.00").putExtra("desc", "升级为超级圈子")
            .putExtra("billType", 10).putExtra("samewayId", circle()["samewayId"].asInt))
        pay(pay, R.id.rl_balance)
        waitFor { pay.isFinishing }
        assertEquals(3, circle()["type"].asInt)
        assertEquals(0, server.balanceOf(id))

        // Another user puts the tag 迟到 on the app user, and the profile shows it as one flag.
        other.call(1116, mapOf("userId" to other.userId, "friendId" to id, "labels" to "迟到"))
        fun tags() = other.call(1117, mapOf("userId" to id))["content"].asJsonArray
        val profile = launch(UserInfoActivity::class.java).findViewById<FlowLayout>(R.id.fl_flag)
        waitFor { profile.childCount == 1 }
        // A further 3000 cents pays the 30.00 tag removal, ending at 0 again.
        server.addBalance(id, 3000)
        // The screen gets billType 7 with the tag's id as flag_id. After paying, the tag list is
        // empty and the profile's flag goes away.
        pay = launch(NewPayActivity::class.java, Intent().putExtra("nowPrice", "30.00").putExtra("desc", "删除标签")
            .putExtra("billType", 7).putExtra("flag_id", tags()[0].asJsonObject["id"].asInt))
        pay(pay, R.id.rl_balance)
        waitFor { pay.isFinishing }
        assertEquals(0, tags().size())
        waitFor { profile.childCount == 0 }
        assertEquals(0, server.balanceOf(id))
        other.close()
    }
}
