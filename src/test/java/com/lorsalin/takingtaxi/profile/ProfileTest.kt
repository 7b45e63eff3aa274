/*
 * Drives the profile screens end to end against the test server from AppTest. Each test starts the
 * app and logs a fresh phone number in. It then reaches a screen either by tapping through the
 * "me" tab or by launching the screen directly. The private helpers carry the shared steps: mine
 * selects the tab and returns its fragment view, openUserInfo taps the user row and follows to the
 * screen it starts, choose taps an action-sheet row, and decode reads a QR bitmap back to text.
 * Results are checked through views, toasts, activity results, preferences and what the server
 * serves back.
 */
package com.lorsalin.takingtaxi.profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.ChangeEmailActivity
import com.lorsalin.takingtaxi.activity.ChangeNickNameActivity
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.MyHeadActivity
import com.lorsalin.takingtaxi.activity.QrcodeActivity
import com.lorsalin.takingtaxi.activity.UserInfoActivity
import com.lorsalin.takingtaxi.activity.VerifyEmailActivity
import com.lorsalin.takingtaxi.fragment.MineFragment
import com.lorsalin.takingtaxi.social.Peer
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.showame.setting.utils.SharedPreferencesHelper
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProfileTest : AppTest() {
    /**
     * A getter, so each use fetches the current Robolectric application rather than keeping one
     * from construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** The "me" tab of the main screen. */
    private fun mine(main: MainActivity2): View {
        // Index 2 of the indicator bar is the third tab, and clicking it is what brings
        // MineFragment in. The lookup below throws NoSuchElementException if that tab holds
        // another fragment, and !! fails if the fragment has no view yet.
        main.findViewById<ViewGroup>(R.id.main_indicator).getChildAt(2).performClick()
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first().view!!
    }

    private fun openUserInfo(main: MainActivity2): UserInfoActivity {
        mine(main).findViewById<View>(R.id.rl_user).performClick()
        return follow(main, UserInfoActivity::class.java)
    }

    /**
     * Every edit screen in these tests saves through the right-hand title button, so one id serves
     * the nickname, email and verification screens.
     */
    private fun save(screen: Activity) = screen.findViewById<View>(R.id.title_button_right).performClick()

    /** Taps the [position]th choice of the action sheet on top. */
    private fun choose(position: Int) {
        // Always reads the most recent dialog, so this must be called right after the tap that
        // opens the sheet.
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.action_sheet_list)
        // performItemClick needs a row view, so one is built from the adapter for the same
        // position. Positions count from 0, so 0 is the first choice.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    private fun decode(view: ImageView): String {
        // The cast throws ClassCastException if the ImageView holds anything other than a
        // BitmapDrawable.
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The stride equals the width, so the array is filled row by row with no padding; a
        // 200×200 bitmap gives 40000 ARGB ints.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // ZXing throws NotFoundException when no QR code is found, which fails the test rather
        // than returning some text.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun editNicknameAndSexThenSeeThemAfterReopening() {
        val main = startApp()
        val me = loggedIn(main, "13700000601")
        // The peer is registered only to tag me with the label 靠谱 through call 1116, and use
        // closes it afterwards. That single label is what the reopened page later shows with a
        // count of 1.
        Peer(server, "13700000605").use { it.register("老李").call(1116, mapOf("userId" to it.userId, "friendId" to me, "labels" to "靠谱")) }
        val info = openUserInfo(main)
        // Before any edit the page shows 女 as the sex and, once loaded, 深圳市 as the city; the city
        // arrives later, hence the wait.
        assertEquals("女", info.findViewById<TextView>(R.id.tv_sex).text.toString())
        waitFor { info.findViewById<TextView>(R.id.tv_city).text.toString() == "深圳市" }

        info.findViewById<View>(R.id.rl_name).performClick()
        val nick = follow(info, ChangeNickNameActivity::class.java)
        // A nickname of only spaces must be refused with a toast and leave the screen open before
        // the real name is saved.
        nick.findViewById<EditText>(R.id.change_name).setText("  ")
        save(nick)
        assertEquals("请输入昵称", toastText())
        nick.findViewById<EditText>(R.id.change_name).setText("小王")
        save(nick)
        waitFor { nick.isFinishing }

        info.findViewById<View>(R.id.rl_sex).performClick()
        // The first row of the sex sheet sets 男, as the reopened page checks below.
        choose(0)
        waitFor { toastText() == "性别修改成功" }

        // A second UserInfoActivity is opened so the name and sex come from a fresh load rather
        // than from the first page's views.
        val again = openUserInfo(main)
        assertEquals("小王", again.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("男", again.findViewById<TextView>(R.id.tv_sex).text.toString())
        val tags = again.findViewById<ViewGroup>(R.id.fl_flag)
        waitFor { tags.childCount == 1 }
        // The tag text is the label, two spaces, then the count in brackets.
        assertEquals("靠谱  (1)", tags.getChildAt(0).findViewById<TextView>(R.id.tv).text.toString())
    }

    @Test
    fun companyEmailIsVerifiedWithTheMailedCode() {
        val main = startApp()
        val phone = "13700000602"
        val email = "wang@corp.example"
        loggedIn(main, phone)
        val change = launch(ChangeEmailActivity::class.java)
        change.findViewById<EditText>(R.id.change_email).setText(email)
        save(change)
        waitFor { change.isFinishing }
        // Saving the email finishes the screen with result code 201.
        assertEquals(201, shadowOf(change).resultCode)

        // the "verify" link of the old profile page (MeActivity) asks for the code like this
        main.socketManager.sendEmailVcode(phone, email)
        waitFor { server.lastEmailCode(email) != null }
        // The code is read from what the test server recorded for this address, not from the app.
        val code = server.lastEmailCode(email)!!
        val verify = launch(VerifyEmailActivity::class.java)
        // Picks a code that must be wrong: 000000, unless the real one is 000000, in which case
        // 111111.
        verify.findViewById<EditText>(R.id.change_email).setText(if (code == "000000") "111111" else "000000")
        save(verify)
        waitFor { toastText() == "验证码错误" }
        // A wrong code only raises the toast; the screen stays for another try.
        assertFalse(verify.isFinishing)
        verify.findViewById<EditText>(R.id.change_email).setText(code)
        save(verify)
        waitFor { verify.isFinishing }
        // The right code finishes the screen with result code 204.
        assertEquals(204, shadowOf(verify).resultCode)
    }

    @Test
    fun avatarFromTheCameraGoesToTheCropAndFromTheGalleryIsUploadedAndServedBack() {
        val main = startApp()
        val userId = loggedIn(main, "13700000603")
        val info = openUserInfo(main)
        info.findViewById<View>(R.id.iv_head).performClick()
        val head = follow(info, MyHeadActivity::class.java)
        // the camera waits for its permissions
        head.findViewById<View>(R.id.iv_more).performClick()
        choose(0)
        // Without CAMERA and WRITE_EXTERNAL_STORAGE granted, the first choice must not start an
        // image capture.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(head).nextStartedActivityForResult.intent.action)
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the host's camera fills the MediaStore row it is handed, which then goes to the crop
        head.findViewById<View>(R.id.iv_more).performClick()
        choose(0)
        val camera = shadowOf(head).nextStartedActivityForResult
        // The result carries no data, so the photo is expected at the EXTRA_OUTPUT uri. That same
        // uri must be handed to the crop as its data.
        shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), shadowOf(head).nextStartedActivityForResult.intent.data)

        head.findViewById<View>(R.id.iv_more).performClick()
        // The second choice of the same sheet opens the gallery.
        choose(1)

        // the host's gallery hands back a picture it knows by its file path
        val pick = shadowOf(head).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A MediaStore row is inserted so the picked uri resolves to a DATA file path. A 64×64
        // JPEG is then written at that path so the app can read the picture from the file.
        val picked = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg") })!!
        val photo = context.contentResolver.query(picked, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); File(it.getString(0)) }
        // mkdirs makes sure the folder of the DATA path exists before the JPEG is written.
        photo.parentFile!!.mkdirs()
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(head).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        // the host's crop screen writes the square picture where it is asked to
        val crop = shadowOf(head).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop is told where to write through EXTRA_OUTPUT. The test copies the JPEG there as
        // the cropped square, and the empty result intent means the app must read that file.
        val cropped = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        photo.copyTo(cropped, overwrite = true)
        shadowOf(head).receiveResult(crop.intent, Activity.RESULT_OK, Intent())

        // the profile page behind reloads the avatar when the upload is done
        waitFor { info.type == 1 }
        assertEquals("1", SharedPreferencesHelper.getString(context, "headPic"))
        // The server must serve back, byte for byte, the cropped file at the URL HeadImageUrl
        // builds from the user id, and the headPic preference must hold 1.
        assertArrayEquals(cropped.readBytes(), URL(HeadImageUrl.getUrl(userId)).readBytes())
    }

    @Test
    fun myQrCardHoldsMyPhoneAndIsShared() {
        val main = startApp()
        val phone = "13700000604"
        loggedIn(main, phone)
        // Cleared first so the wait below sees only the share this test triggers.
        OnekeyShare.lastShown = null
        mine(main).findViewById<View>(R.id.rl_share).performClick()
        val card: Dialog = ShadowDialog.getLatestDialog()
        // The card's QR code encodes the phone number itself.
        assertEquals(phone, decode(card.findViewById(R.id.qr_code)))
        card.findViewById<View>(R.id.rl_wechat).performClick()
        waitFor { OnekeyShare.lastShown != null }
        assertEquals("Wechat", OnekeyShare.lastShown!!.platform)
        // Choosing WeChat must both open the share with platform Wechat and dismiss the card.
        assertFalse(card.isShowing)

        val qr = launch(QrcodeActivity::class.java)
        // The standalone QR screen encodes the same phone number.
        assertEquals(phone, decode(qr.findViewById(R.id.qr_code)))
    }
}
