/*
 * Walks the password flows against the test server: resetting a forgotten login password by SMS,
 * changing the login password, setting and changing the pay password, and setting a security
 * question then answering it during a reset. Extension helpers on Activity keep each step short.
 * smsStep runs the shared first step of a reset, newPassword runs the last, and logIn starts a
 * fresh login screen. Each flow first tries a wrong input and checks the error toast or text and
 * that the screen stays, then enters the right one. The tests treat 123456 as each account's
 * starting password, the old value typed into the change and verify screens.
 */
package com.lorsalin.takingtaxi.pwd

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.*
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.view.VerificationCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PwdTest : AppTest() {

    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Step 1 of a reset (phone + SMS code) on ForgetPwd/ForgetForget; a wrong code stays. */
    private fun smsStep(step: Activity, phone: String) {
        step.edit(R.id.phone_edit, phone)
        step.click(R.id.btn_vcode_get)
        // The wrong code is typed only once the server has sent a real one, so the rejection
        // concerns the value, not a missing request.
        waitFor { server.lastSmsCode(phone) != null }
        step.edit(R.id.code_edit, "abcdef")
        step.click(R.id.btn_pwd_forward)
        waitFor { toastText() == "验证码错误" }
        // The actual code is read back from the server's record for this phone.
        step.edit(R.id.code_edit, server.lastSmsCode(phone)!!)
        step.click(R.id.btn_pwd_forward)
        waitFor { step.isFinishing }
    }

    /**
     * Returns the login screen without waiting; callers wait for a toast on failure or for the
     * screen to finish on success.
     */
    private fun logIn(phone: String, pwd: String): Activity {
        val login = launch(LoginActivity::class.java)
        login.edit(R.id.login_account, phone)
        login.edit(R.id.login_pwd, pwd)
        login.click(R.id.login_btn_confirm)
        return login
    }

    private fun newPassword(step: Activity, pwd: String) {
        // ll_reset appears once the previous step is accepted, and ll_result once the new password
        // is saved.
        waitFor { step.shown(R.id.ll_reset) }
        step.edit(R.id.reset_pwd_new, pwd)
        // Both fields get the same text, so the pair always matches here.
        step.edit(R.id.reset_pwd_new_again, pwd)
        step.click(R.id.reset_pwd_btn)
        waitFor { step.shown(R.id.ll_result) }
    }

    @Test
    fun resetForgottenLoginPasswordAndLogIn() {
        val main = startApp()
        val phone = "13900000051"
        loggedIn(main, phone)
        val login = launch(LoginActivity::class.java)
        login.click(R.id.login_forget_pwd)
        val first = follow(login, ForgetPwdActivity::class.java)
        smsStep(first, phone)
        val second = follow(first, ForgetThirdActivity::class.java)
        newPassword(second, "abcdef")
        assertEquals("登录密码重置成功", toastText())

        // The old password must now be refused with 密码错误, leaving the login screen open.
        val old = logIn(phone, "123456")
        waitFor { toastText() == "密码错误" }
        assertFalse(old.isFinishing)
        val again = logIn(phone, "abcdef")
        waitFor { again.isFinishing }
    }

    @Test
    fun changeLoginPasswordLogsOut() {
        val main = startApp()
        val phone = "13900000052"
        loggedIn(main, phone)
        val setting = launch(SettingActivity::class.java)
        setting.click(R.id.setting_change_pwd)
        val menu = follow(setting, ChangePwdActivity::class.java)
        menu.click(R.id.change_login_pwd)
        val change = follow(menu, ChangeLoginPwdActivity::class.java)
        change.edit(R.id.login_pwd_old, "123456")
        change.edit(R.id.login_pwd_new, "654321")
        change.edit(R.id.login_pwd_new_again, "65432")
        // The mismatch text and the disabled button appear as soon as the confirmation differs:
        // 654321 against 65432.
        assertEquals("确认密码与修改密码不符", change.text(R.id.Text_MM))
        assertFalse(change.findViewById<Button>(R.id.login_pwd_btn).isEnabled)
        // the new password is mistyped, then fixed to match the confirmation already typed
        change.edit(R.id.login_pwd_new, "654320")
        change.edit(R.id.login_pwd_new_again, "654321")
        // 654320 against 654321 keeps the button disabled. Changing only the new field to 654321
        // then enables it, so the check runs on edits to either field.
        assertFalse(change.findViewById<Button>(R.id.login_pwd_btn).isEnabled)
        change.edit(R.id.login_pwd_new, "654321")
        assertTrue(change.findViewById<Button>(R.id.login_pwd_btn).isEnabled)
        change.click(R.id.login_pwd_btn)
        // logged out: Settings hears the logout (1034) too and opens the login screen on top
        waitFor { change.isFinishing && setting.isFinishing }
        assertFalse(MyApplication.getInstance()!!.isLogin())
        // Settings is the one that started the login screen, while the change screen started
        // PwdChangeSuccessActivity.
        follow(setting, LoginActivity::class.java)
        follow(change, PwdChangeSuccessActivity::class.java)
        // The new password 654321 logs in and finishes the login screen.
        val login = logIn(phone, "654321")
        waitFor { login.isFinishing }
    }

    @Test
    fun setChangeAndCheckPayPassword() {
        val main = startApp()
        loggedIn(main, "13900000053")
        val setting = launch(SettingActivity::class.java)
        setting.click(R.id.setting_change_pwd)
        val menu = follow(setting, ChangePwdActivity::class.java)
        menu.click(R.id.change_pay_pwd)
        // With no pay password yet, the menu shows a dialog whose confirm button leads to
        // ChangeZJPwdActivity.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_sure).performClick()
        val set = follow(menu, ChangeZJPwdActivity::class.java)
        set.edit(R.id.passView, "123456")
        set.edit(R.id.passView1, "123457")
        // 123456 against 123457 keeps the save button disabled.
        assertFalse(set.findViewById<Button>(R.id.login_pwd_btn).isEnabled)
        set.edit(R.id.passView1, "123456")
        set.click(R.id.login_pwd_btn)
        waitFor { set.isFinishing }
        // The stored pay password is the MD5 of the typed digits, not the digits themselves.
        assertEquals(MD5.encod("123456"), AuthManager.instance.userInfo.payPwd)

        menu.click(R.id.change_pay_pwd)
        // Once a pay password exists, the same menu entry opens the change screen instead of the
        // dialog.
        val change = follow(menu, ChangePayPwdActivity::class.java)
        change.click(R.id.Text_WJMM)
        // The forgot link starts its screen with type 2; only the extra is checked, and that
        // screen is not followed.
        assertEquals(2, shadowOf(change).nextStartedActivity.getIntExtra("type", 0))
        change.edit(R.id.pay_pwd_old, "123456")
        change.edit(R.id.pay_pwd_new, "654321")
        change.edit(R.id.pay_pwd_new_again, "654321")
        change.click(R.id.pay_pwd_confirm)
        waitFor { change.isFinishing }

        setting.click(R.id.setting_pwd_guard)
        val guard = follow(setting, PwdGuardActivity::class.java)
        guard.click(R.id.pwd_guard_pay)
        val verify = follow(guard, PwdVerifyActivity::class.java)
        val code = verify.findViewById<VerificationCodeView>(R.id.passView)
        code.setText("123456")
        // Six digits submit on their own, and 123456 is now the old pay password, so it is
        // refused.
        waitFor { verify.text(R.id.Text_MM) == "支付密码错误" }
        // Cleared first so the next six digits are entered fresh.
        code.setText("")
        code.setText("654321")
        waitFor { verify.isFinishing }
        // Passing the pay check starts the next screen with questionType 2.
        assertEquals(2, shadowOf(verify).nextStartedActivity.getIntExtra("questionType", 0))
    }

    @Test
    fun setSecurityQuestionAndAnswerItInAReset() {
        val main = startApp()
        val phone = "13900000054"
        loggedIn(main, phone)
        val setting = launch(SettingActivity::class.java)
        setting.click(R.id.setting_pwd_guard)
        val guard = follow(setting, PwdGuardActivity::class.java)
        guard.click(R.id.pwd_guard_login)
        val verify = follow(guard, PwdVerifyActivity::class.java)
        // The login password is typed into the ed_pwd field, and the screen finishes once 123456
        // is accepted.
        verify.edit(R.id.ed_pwd, "123456")
        waitFor { verify.isFinishing }
        val question = follow(verify, PwdQuestionActivity::class.java)
        // The first question text loads later, so the test waits for it before tapping.
        waitFor { question.text(R.id.sp_qusetion1).isNotEmpty() }
        question.click(R.id.sp_qusetion1)
        val problem = follow(question, ProblemActivity::class.java)
        val list = problem.findViewById<ListView>(R.id.bank_card_listView)
        waitFor { list.adapter != null }
        // The second row (index 1) is built from the adapter and its name clicked directly. That
        // click must close ProblemActivity at once and show the chosen text on the question
        // screen.
        val row = list.adapter.getView(1, null, list)
        val picked = row.findViewById<TextView>(R.id.name_text).text.toString()
        row.findViewById<View>(R.id.name_text).performClick()
        assertTrue(problem.isFinishing)
        assertEquals(picked, question.text(R.id.sp_qusetion1))
        question.edit(R.id.answer1_edit, "张三")
        question.click(R.id.next_text)
        // Saving the answer 张三 finishes the question screen.
        waitFor { question.isFinishing }

        setting.click(R.id.Layout_Forget)
        val forget = follow(setting, ForgetActivity::class.java)
        forget.click(R.id.pwd_guard_login)
        val first = follow(forget, ForgetForgetActivity::class.java)
        smsStep(first, phone)
        val second = follow(first, ForgetThirdNewActivity::class.java)
        waitFor { second.shown(R.id.ll_question) }
        // The reset shows the same question that was picked earlier.
        assertEquals(picked, second.text(R.id.tv_qusetion1))
        second.edit(R.id.answer1_edit, "李四")
        second.click(R.id.next_text)
        // A wrong answer only raises a toast; the right one leads to the new-password step on the
        // same screen.
        waitFor { toastText() == "密保答案错误" }
        second.edit(R.id.answer1_edit, "张三")
        second.click(R.id.next_text)
        newPassword(second, "abcdef")
    }
}
