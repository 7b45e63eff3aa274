/*
 * Tests start-up and the account screens: a stale or stored token at launch, the guide pages,
 * registering with an SMS code, logging in and logging out. Every test except the guide test
 * starts MainActivity2 through startApp. The outcome is then read from the token kept by
 * SharedPreferencesHelper, MyApplication's isLogin flag, and the server's record of users and
 * connections.
 */
package com.lorsalin.takingtaxi.start

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.GuideActivity
import com.lorsalin.takingtaxi.activity.LoginActivity
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.RegisterActivity
import com.lorsalin.takingtaxi.activity.SettingActivity
import com.showame.setting.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    /**
     * A getter, so the application is fetched again on every use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun startWithAStaleTokenEndsOnTheLoginScreen() {
        // The token is stored before startApp, so the app meets it at launch.
        SharedPreferencesHelper.putString(context, "token", "no-such-token")
        val main = startApp()
        assertEquals("127.0.0.1", main.IP)
        // The app must move to LoginActivity and clear the stored token to "".
        waitFor { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertEquals("", SharedPreferencesHelper.getString(context, "token"))
    }

    @Test
    fun guideShowsItsButtonOnTheLastPageAndLeadsToTheMainScreen() {
        val guide = launch(GuideActivity::class.java)
        val use = guide.findViewById<ImageView>(R.id.guide_use)
        val banner = guide.findViewById<BGABanner>(R.id.banner_guide_foreground)
        // Page index 3 shows guide_use and index 2 hides it again. Returning to 3 must show it
        // once more.
        banner.setCurrentItem(3)
        waitFor { use.visibility == View.VISIBLE }
        banner.setCurrentItem(2)
        waitFor { use.visibility == View.GONE }
        banner.setCurrentItem(3)
        waitFor { use.visibility == View.VISIBLE }
        use.performClick()
        // The click must finish the guide at once and start MainActivity2.
        assertTrue(guide.isFinishing)
        assertEquals(MainActivity2::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun startWithAStoredTokenLogsInAgain() {
        var main = startApp()
        val userId = loggedIn(main, "13900000002")
        val token = SharedPreferencesHelper.getString(context, "token")
        assertTrue(token.isNotEmpty())
        // closeScreens and clearing isLogin make the next startApp begin logged out, so any login
        // must come from the stored token.
        closeScreens()
        MyApplication.getInstance().isLogin = false

        main = startApp()
        waitFor { MyApplication.getInstance().isLogin }
        // The relaunch must log in as the same userId and leave the token unchanged.
        assertEquals(userId, main.socketManager.userId)
        assertEquals(token, SharedPreferencesHelper.getString(context, "token"))
    }

    @Test
    fun registerWithTheSmsCodeOrAWrongOne() {
        val main = startApp()
        val register = launch(RegisterActivity::class.java)
        val phone = "13900000001"
        register.findViewById<EditText>(R.id.register_phone).setText(phone)
        register.findViewById<Button>(R.id.register_btn_get).performClick()
        waitFor { server.lastSmsCode(phone) != null }
        val code = server.lastSmsCode(phone)!!
        register.findViewById<EditText>(R.id.pass_edit).setText("123456")
        register.findViewById<EditText>(R.id.again_edit).apply { setText("123456"); shadowOf(register).setCurrentFocus(this) }

        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        register.findViewById<EditText>(R.id.code_edit).setText(if (code == "000000") "111111" else "000000")
        register.findViewById<EditText>(R.id.again_edit).setText("1234567")
        // A confirmation that differs from the password disables confirm_text. Setting the
        // matching text again lets the click go through.
        assertFalse(register.findViewById<TextView>(R.id.confirm_text).isEnabled)
        register.findViewById<EditText>(R.id.again_edit).setText("123456")
        register.findViewById<TextView>(R.id.confirm_text).performClick()
        waitFor { toastText() == "验证码错误" }
        // userIdOf returning 0 means no account was created for the wrong code.
        assertEquals(0, server.userIdOf(phone))

        register.findViewById<EditText>(R.id.code_edit).setText(code)
        register.findViewById<TextView>(R.id.confirm_text).performClick()
        waitFor { register.isFinishing }
        assertTrue(server.userIdOf(phone) > 0)
        // A successful registration also logs the socket manager in as the new user.
        assertEquals(server.userIdOf(phone), main.socketManager.userId)
        assertTrue(MyApplication.getInstance().isLogin)
    }

    @Test
    fun logInNeedsBothFieldsAndTheRightPassword() {
        val main = startApp()
        loggedIn(main, "13900000003")
        val login = launch(LoginActivity::class.java)
        val button = login.findViewById<Button>(R.id.login_btn_confirm)
        login.findViewById<EditText>(R.id.login_account).setText("13900000003")
        login.findViewById<EditText>(R.id.login_pwd).setText("")
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.login_pwd).setText("654321")
        // Any non-empty password enables the button. "654321" is expected to be refused by the
        // server.
        assertTrue(button.isEnabled)
        button.performClick()
        // After the refusal the button becomes enabled again, the screen stays open and a
        // non-empty toast is shown.
        waitFor { button.isEnabled }
        assertFalse(login.isFinishing)
        assertTrue(toastText()!!.isNotEmpty())
    }

    @Test
    fun logOutFromSettings() {
        val main = startApp()
        loggedIn(main, "13900000004")
        val settings = launch(SettingActivity::class.java)
        settings.findViewById<TextView>(R.id.setting_quit).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Confirming logs out at once: the settings screen finishes, LoginActivity is started,
        // isLogin is false and the token is "".
        dialog.findViewById<Button>(R.id.btn_sure).performClick()
        assertTrue(settings.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertFalse(MyApplication.getInstance().isLogin)
        assertEquals("", SharedPreferencesHelper.getString(context, "token"))
        // The server's connection count for this user must drop to 0.
        waitFor { server.connectionCount(server.userIdOf("13900000004")) == 0 }
    }
}
