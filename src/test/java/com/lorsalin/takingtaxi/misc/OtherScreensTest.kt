/*
 * Tests the settings pages, feedback, trip history and activities launched directly, each with the
 * app running against the shared test backend. The tests click real views and use follow to open
 * whatever activity the click started. The backend is prepared through its setters or through Peer
 * clients, and its records are read back to check what the app sent.
 */
package com.lorsalin.takingtaxi.misc

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.*
import com.lorsalin.takingtaxi.fragment.TestFragment
import com.lorsalin.takingtaxi.fragment.ZuTuanFragment
import com.lorsalin.takingtaxi.social.Peer
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.ScrollPickerView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.UpdateInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings pages, feedback, trip history and the screens nothing starts. */
class OtherScreensTest : AppTest() {

    /**
     * Opens settings from the main screen's icon, the way a user would, so follow fails if the
     * click starts anything else.
     */
    private fun settings(main: MainActivity2): SettingActivity {
        main.findViewById<View>(R.id.iv_set).performClick()
        return follow(main, SettingActivity::class.java)
    }

    @Test
    fun aboutChecksTheVersionAndHelpAndContactOpen() {
        val settings = settings(startApp())
        settings.findViewById<View>(R.id.setting_about).performClick()
        val about = follow(settings, AboutActivity::class.java)
        assertEquals("V1.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        // Already offered at start (the main screen offers each version once); the about screen checks anyway.
        SharedPreferencesUtils.setParam(about, "updateVersion", "2.0")
        // The backend now reports 2.0 as the latest version. The finally block resets it to null,
        // so later tests on the same server see no update.
        server.setLatestVersion("2.0")
        try {
            about.findViewById<Button>(R.id.btn_update).performClick()
            waitFor { shadowOf(about).peekNextStartedActivity() != null }
        } finally {
            server.setLatestVersion(null)
        }
        val update = shadowOf(about).nextStartedActivity
        assertEquals(VersionUpdateActivity::class.java.name, update.component!!.className)
        assertEquals("2.0", (update.getSerializableExtra("updateInfo") as UpdateInfo).latestVersion)
        // The check opens the update screen exactly once: after the one intent is taken, none is
        // left.
        assertEquals(null, shadowOf(about).peekNextStartedActivity())

        settings.findViewById<View>(R.id.setting_contact).performClick()
        follow(settings, AboutUsActivity::class.java)
        // Help is launched directly. Opening an item from it must pass the title on to the content
        // screen.
        val help = launch(HelpMainActivity::class.java)
        help.findViewById<View>(R.id.onHelpCalc).performClick()
        val content = follow(help, HelpContentActivity::class.java)
        assertEquals("拼车费用如何计算", content.findViewById<Button>(R.id.help_content_title).text.toString())
    }

    @Test
    fun feedbackByPresetReason() {
        val settings = settings(startApp())
        settings.findViewById<View>(R.id.setting_feedback).performClick()
        val feedback = follow(settings, FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.no_find_team).performClick()
        val second = follow(feedback, FeedbackSecondActivity::class.java)
        assertEquals("找不到队友", second.findViewById<TitleView>(R.id.titleView).title)
        val submit = second.findViewById<Button>(R.id.pay_pwd_confirm)
        // Submitting stays disabled until a reason is picked from the list.
        assertFalse(submit.isEnabled)
        val list = second.findViewById<ListView>(R.id.question_list)
        // The row is built through the adapter and then clicked at position 1. The backend must
        // record that row's text.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        submit.performClick()
        waitFor { second.isFinishing }
        assertEquals("感谢您的反馈", toastText())
        assertEquals("GPS定位不准确", server.lastFeedback())
    }

    @Test
    fun freeTextFeedbackMustNotBeBlank() {
        startApp()
        val feedback = launch(FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.feedback_other).performClick()
        val other = follow(feedback, FeedbackOtherActivity::class.java)
        val edit = other.findViewById<EditText>(R.id.feed_edit)
        val submit = other.findViewById<Button>(R.id.feedback_other_submit)
        // Spaces alone count as empty: a toast is shown and the screen stays open. Only the
        // second, real text finishes the screen.
        edit.setText("   ")
        submit.performClick()
        assertEquals("反馈内容不能为空", toastText())
        edit.setText("希望能选车型")
        submit.performClick()
        waitFor { other.isFinishing }
        assertEquals("希望能选车型", server.lastFeedback())
    }

    @Test
    fun tripHistoryListsAFinishedTeam() {
        // Two Peer clients build and end a shared trip on the server before the app starts. use
        // closes both connections afterwards.
        Peer(server, "13900000371").use { captain ->
            Peer(server, "13900000372").use { rider ->
                captain.register("甲")
                rider.register("乙")
                val team = captain.call(1201, mapOf("userId" to captain.userId, "maxDistance" to 1000, "tourType" to 1,
                    "fromWhere" to "科技园", "fromWhereLat" to "22.54", "fromWhereLon" to "113.95",
                    "toWhere" to "机场", "toWhereLat" to "22.63", "toWhereLon" to "113.81"))
                val tourId = team["content"].asJsonObject["tourId"].asString
                rider.call(1201, mapOf("userId" to rider.userId, "maxDistance" to 1000, "tourId" to tourId))
                // The captain's call must return code 0, otherwise the trip would not end up in
                // the history.
                assertEquals(0, captain.call(1211, mapOf("userId" to captain.userId, "tourId" to tourId))["code"].asInt)
                captain.call(1210, mapOf("userId" to captain.userId, "tourId" to tourId))
            }
        }
        // The app logs in as the rider created above, with the password Peer registered it under.
        val main = startApp()
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_account).setText("13900000372")
        login.findViewById<EditText>(R.id.login_pwd).setText(Peer.PASSWORD)
        login.findViewById<Button>(R.id.login_btn_confirm).performClick()
        waitFor { login.isFinishing }
        main.findViewById<View>(R.id.rl_tour).performClick()
        val trips = follow(main, TourActivity::class.java)
        val list = trips.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        // The list fills asynchronously after the server replies, so the test waits for exactly
        // one row.
        waitFor { list.adapter?.count == 1 }
        val row = list.adapter.getView(0, null, list)
        assertEquals("科技园-机场", row.findViewById<TextView>(R.id.tv_name).text.toString())
        // The row title joins the start and the destination with a hyphen, and the count includes
        // both team members.
        assertEquals("2位合乘队友", row.findViewById<TextView>(R.id.tv_type_num).text.toString())
    }

    @Test
    fun screensNothingStartsOpenInTheHost() {
        startApp()
        // Each of these activities must open without finishing itself immediately.
        for (type in listOf(TestActivity::class.java, ContactActivity::class.java, MediaChoseActivity::class.java, MemberPayActivity::class.java,
                ShareActivity::class.java, TargetSiteActivity::class.java, DepartSiteActivity::class.java,
                LoginSaveActivity::class.java)) assertFalse(launch(type).isFinishing)
        // The image address is built from Constants.HOST, so it points at the running test
        // backend.
        launch(ShowImageActivity::class.java, Intent().putExtra("url", "http://" + Constants.HOST + "/user/1.png"))
        launch(ForgetSecondActivity::class.java, Intent().putExtra("tel", "13900000381"))
        val result = launch(ForgetResultActivity::class.java)
        assertEquals("返回设置", result.findViewById<TextView>(R.id.confirm_text).text.toString())

        val pay = launch(WalletPayActivity::class.java)
        val amount = pay.findViewById<EditText>(R.id.wallet_pay_input)
        val confirm = pay.findViewById<Button>(R.id.wallet_pay_confirm)
        confirm.performClick()
        assertEquals("支付金额不能为空", toastText())
        // The amount is checked in order: empty first, then zero, and only a positive amount such
        // as 12.5 reaches the password dialog.
        amount.setText("0")
        confirm.performClick()
        assertEquals("支付金额必须大于0", toastText())
        amount.setText("12.5")
        confirm.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val host = launch(FragmentActivity::class.java)
        val zutuan = ZuTuanFragment.newInstance("组团")
        // Both fragments are added to the content area of a bare FragmentActivity. commitNow makes
        // their views available straight away.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TestFragment.newInstance("测试"))
            .add(android.R.id.content, zutuan).commitNow()
        assertEquals("测试", host.findViewById<TextView>(R.id.fragment_test_tv).text.toString())
        assertTrue(host.findViewById<View>(R.id.cd_go).isShown)
        // a departure booked for tomorrow with its popup's distance is handed on to the room
        host.findViewById<Switch>(R.id.switchs).isChecked = true
        // Checking the switch shows a popup. Its picker and confirm button are reached through the
        // latest popup window.
        val picker = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Position 1 is the second entry of StringUtils.get7Data. The assertion below expects
        // goOutTime to begin with that entry followed by a space.
        picker.findViewById<ScrollPickerView>(R.id.pop_day).setSelectedPosition(1)
        picker.findViewById<View>(R.id.confirm_text).performClick()
        // The destination pick is delivered directly as the result for request 1001, which starts
        // the room activity.
        zutuan.onActivityResult(1001, Activity.RESULT_OK, Intent().putExtra("title", "深圳大学").putExtra("point", LatLng(22.5333, 113.93)))
        val room = shadowOf(host).nextStartedActivity
        assertTrue(room.getStringExtra("goOutTime")!!.startsWith(StringUtils.get7Data()[1] + " "))
        // 500 is the distance the fragment passes on when nothing else is chosen in the popup.
        assertEquals(500, room.getIntExtra("maxDistance", 0))
    }
}
