/*
 * Checks the wallet screens against balances kept by the server in cents. The tests cover the
 * balance and statement after an incoming payment, a WeChat top-up that waits for confirmation, a
 * withdrawal to a newly bound card, binding and deleting cards up to three, and paying another
 * user by phone. Each test starts with MoneyTest.user, which logs in a user with the pay password
 * 123456, and other users are bare Peer clients holding 10000 cents. Screens are launched or
 * followed from the screen that started them, and dialogs are filled through ShadowDialog's latest
 * dialog.
 */
package com.lorsalin.takingtaxi.wallet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.AddCardActivity
import com.lorsalin.takingtaxi.activity.BankCardActivity
import com.lorsalin.takingtaxi.activity.BankXZCardActivity
import com.lorsalin.takingtaxi.activity.PwdChangetxActivity
import com.lorsalin.takingtaxi.activity.TargetedActivity
import com.lorsalin.takingtaxi.activity.ValuationSuccessActivity
import com.lorsalin.takingtaxi.activity.WalletActivity
import com.lorsalin.takingtaxi.activity.WalletDetailsActivity
import com.lorsalin.takingtaxi.activity.WalletTopUpActivity
import com.lorsalin.takingtaxi.activity.WithdrawActivity
import com.lorsalin.takingtaxi.social.Peer
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class WalletTest : MoneyTest() {
    /**
     * Every bare client starts with 10000 cents, i.e. 100.00.
     */
    private fun peer(phone: String) = Peer(server, phone).register("路人").also { server.addBalance(it.userId, 10000) }

    /**
     * Fills a field of the newest dialog; the tests do nothing else to submit a password.
     */
    private fun typeInDialog(id: Int, text: String) = ShadowDialog.getLatestDialog().findViewById<EditText>(id).setText(text)

    private fun addCard(no: String) {
        val add = launch(AddCardActivity::class.java)
        add.findViewById<EditText>(R.id.card_num).setText(no)
        add.findViewById<EditText>(R.id.user_name).setText("张三")
        click(add, R.id.next_btn_confirm)
        // A toast is required in both outcomes: either the screen finishes because the card was
        // bound, or it stays open with the limit toast because three cards are bound already.
        waitFor { toastText() != null && (add.isFinishing || toastText() == "最多只能绑定3张银行卡") }
    }

    @Test
    fun balanceAndStatementAfterAPayment() {
        val phone = "13700000001"
        // 10000 cents plus the payer's 2550 gives 12550, which the wallet shows as 125.5.
        val id = user(phone, 10000)
        val payer = peer("13700000011")
        // money and totalFee of 2550 are in cents, and the statement lists billType 5 as 组团收费.
        payer.call(1212, mapOf("userId" to payer.userId, "driverTel" to phone, "targetId" to 0, "money" to "2550",
            "nickName" to "路人", "totalFee" to "2550", "billType" to 5))

        val wallet = launch(WalletActivity::class.java)
        waitFor { text(wallet, R.id.wallet_balance) == "125.5" }
        click(wallet, R.id.wallet_details)
        val details = follow(wallet, WalletDetailsActivity::class.java)
        val list = details.findViewById<PullToRefreshListView>(R.id.wallet_details_listView).refreshableView as ListView
        waitFor { list.adapter?.count == 1 }
        val row = list.adapter.getView(0, null, list)
        assertEquals("组团收费", text(row, R.id.wallet_details_billType))
        // The row shows the 2550 cents as + 25.5.
        assertEquals("+ 25.5", text(row, R.id.wallet_details_money))
        assertEquals(12550, server.balanceOf(id))
    }

    @Test
    fun topUpEndsUnpaidUntilThePaymentIsConfirmed() {
        val id = user("13700000002", 0)
        val topUp = launch(WalletTopUpActivity::class.java)
        // 1.13 is typed in yuan and is later expected as 113 cents.
        topUp.findViewById<EditText>(R.id.top_up_input).setText("1.13")
        click(topUp, R.id.top_up_alipay)
        click(topUp, R.id.top_up_confirm)
        // An Alipay top-up is refused with a toast, so only WeChat goes on.
        assertEquals("目前只支持微信充值~！", toastText())

        click(topUp, R.id.top_up_wechat)
        click(topUp, R.id.top_up_confirm)
        waitFor { server.pendingPaymentOf(id) != null }
        settle()
        // A WeChat SDK log line for sendReq of type 5 shows the request was handed to the SDK, yet
        // the screen stays open and the balance stays 0.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq, req type = 5") })
        assertFalse(topUp.isFinishing)
        assertEquals(0, server.balanceOf(id))

        // Confirming the pending order on the server adds the 113 cents, and the screen closes
        // with a success toast.
        server.confirmPayment(server.pendingPaymentOf(id)!!)
        waitFor { topUp.isFinishing }
        assertEquals("充值成功", toastText())
        assertEquals(113, server.balanceOf(id))
    }

    @Test
    fun withdrawToANewCard() {
        // The user starts with 5000 cents, i.e. 50 yuan.
        val id = user("13700000003", 5000)
        val withdraw = launch(WithdrawActivity::class.java)
        click(withdraw, R.id.xuanze)
        val choose = follow(withdraw, BankXZCardActivity::class.java)
        // The visible tv means the user has no cards yet.
        waitFor { choose.findViewById<TextView>(R.id.tv).visibility == View.VISIBLE }
        choose.findViewById<TitleView>(R.id.titleView).findViewById<View>(R.id.title_image_right).performClick()
        // This only checks that the title's right icon opens AddCardActivity; addCard binds the
        // card through a fresh launch.
        follow(choose, AddCardActivity::class.java)
        addCard("6222021234567890")

        click(withdraw, R.id.xuanze)
        val chooseAgain = follow(withdraw, BankXZCardActivity::class.java)
        val cards = chooseAgain.findViewById<ListView>(R.id.bank_card_listView)
        waitFor { cards.adapter?.count == 1 }
        cards.adapter.getView(0, null, cards).findViewById<View>(R.id.item_surface).performClick()
        // The card number is masked down to its last four digits, 7890, after an ideographic space
        // (U+3000).
        assertEquals("**** **** ****\u30007890", text(withdraw, R.id.number_text))

        val money = withdraw.findViewById<EditText>(R.id.et_money)
        money.setText("5")
        click(withdraw, R.id.btn_next)
        // 5 is below the 10 yuan minimum and is refused before any password is asked for.
        assertEquals("抱歉，因为服务有成本，提现从10元起。", toastText())
        money.setText("60")
        click(withdraw, R.id.btn_next)
        typeInDialog(R.id.passView, "123456")
        // 60 passes the minimum but exceeds the 50 yuan balance, so it is refused after the
        // password.
        waitFor { toastText() == "余额不足" }

        money.setText("25.5")
        click(withdraw, R.id.btn_next)
        typeInDialog(R.id.passView, "123456")
        waitFor { withdraw.isFinishing }
        val done = follow(withdraw, PwdChangetxActivity::class.java)
        // Withdrawing 25.5 out of 50 leaves 24.5, i.e. 2450 cents.
        assertEquals("您已成功提现¥25.5,当前余额为¥24.5", text(done, R.id.tv_tip))
        assertEquals(2450, server.balanceOf(id))
    }

    @Test
    fun addAndDeleteCardsAtMostThree() {
        user("13700000004", 0)
        addCard("6222021111111111")
        addCard("6228481111111111")
        addCard("6217001111111111")
        addCard("6225881111111111")
        // The fourth card is refused with the limit toast.
        assertEquals("最多只能绑定3张银行卡", toastText())

        val bank = launch(BankCardActivity::class.java, Intent().putExtra("type", 1))
        val cards = bank.findViewById<ListView>(R.id.bank_card_listView)
        waitFor { cards.adapter?.count == 3 }
        bank.findViewById<TitleView>(R.id.titleView).findViewById<View>(R.id.title_image_right).performClick()
        // With three cards bound, the add icon on the card list is refused with a toast.
        assertEquals("最多只能添加3张银行卡", toastText())

        assertEquals("中国工商银行", text(cards.adapter.getView(0, null, cards), R.id.name_text))
        cards.adapter.getView(0, null, cards).findViewById<View>(R.id.item_surface).performClick()
        // Tapping a row opens a dialog whose XiCe_pickPhoto entry confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.XiCe_pickPhoto).performClick()
        waitFor { cards.adapter.count == 2 }
        assertEquals("银行卡已删除", toastText())
        // With row 0 deleted, the card that was second is now listed first.
        assertEquals("中国农业银行", text(cards.adapter.getView(0, null, cards), R.id.name_text))

        val withdraw = launch(WithdrawActivity::class.java)
        // The withdraw screen shows the first remaining card by default.
        waitFor { text(withdraw, R.id.tv_name).startsWith("中国农业银行") }
        // On this screen, top_up_wechat opens BankCardActivity to choose a card.
        click(withdraw, R.id.top_up_wechat)
        val choose = follow(withdraw, BankCardActivity::class.java)
        val list = choose.findViewById<ListView>(R.id.bank_card_listView)
        waitFor { list.adapter?.count == 2 }
        val second = list.adapter.getView(1, null, list)
        // Checking the second row picks that card and closes the chooser.
        second.findViewById<View>(R.id.iv_check).performClick()
        waitFor { choose.isFinishing }
        val name = text(second, R.id.name_text)
        val after = launch(WithdrawActivity::class.java)
        // A new withdraw screen shows the picked card, so the choice is kept after the chooser
        // closes.
        waitFor { text(after, R.id.tv_name).startsWith(name) }
    }

    @Test
    fun payAnotherUserByPhoneNotOneself() {
        val phone = "13700000005"
        val id = user(phone, 10000)
        val payee = peer("13700000015")
        val wallet = launch(WalletActivity::class.java)
        // 10000 cents is shown as 100.0.
        waitFor { text(wallet, R.id.wallet_balance) == "100.0" }
        click(wallet, R.id.wallet_pay)
        val pay = follow(wallet, TargetedActivity::class.java)
        pay.findViewById<EditText>(R.id.et_final_price).setText("30")
        pay.findViewById<EditText>(R.id.et_input_tel).setText(phone)
        click(pay, R.id.next_text)
        // Paying to one's own phone number is refused with a toast.
        assertEquals("自己不能给自己支付！", toastText())

        click(pay, R.id.iv_qr_code)
        val scan = shadowOf(pay).nextStartedActivityForResult
        // The QR scan is answered directly with the payee's phone as its result, which fills the
        // phone field.
        shadowOf(pay).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("result", payee.tel))
        assertEquals(payee.tel, text(pay, R.id.et_input_tel))
        click(pay, R.id.next_text)
        typeInDialog(R.id.pay_pwd, "123456")
        waitFor { toastText() == "支付成功" }
        val receipt = follow(pay, ValuationSuccessActivity::class.java)
        // Paying 30 out of 100 leaves 70.0, i.e. 7000 cents, and the payee's balance rises from
        // 10000 to 13000.
        assertEquals("¥70.0", text(receipt, R.id.tv_balance))
        assertEquals(7000, server.balanceOf(id))
        assertEquals(13000, server.balanceOf(payee.userId))
        // The payee's client receives a 2002 push for the payment.
        assertNotNull(payee.await(2002))
        payee.close()
    }
}
