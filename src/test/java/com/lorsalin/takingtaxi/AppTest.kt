package com.lorsalin.takingtaxi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorsalin.takingtaxi.activity.LoginActivity
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.SplashActivity
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.view.AudioRecordTextView
import com.lorsalin.takingtaxi.vo.GetVCode
import com.lorsalin.takingtaxi.vo.Register
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.BackendServer

/**
 * Base of the tests that run the app against the backend stand-in, started once in-process on free
 * ports; taxi.host and taxi.port point the app at it before any app class reads them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: BackendServer by lazy {
            System.setProperty("backend.quiet", "true")
            BackendServer(0, 0).apply {
                start()
                System.setProperty("taxi.host", "127.0.0.1:" + httpPort())
                System.setProperty("taxi.port", tlsPort().toString())
            }
        }
    }

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun startServer() {
        server
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun closeScreens() {
        for (controller in controllers.reversed()) {
            try {
                controller.pause().stop().destroy()
            } catch (ignored: Exception) {
            }
        }
    }

    /** Builds and shows an activity, and closes it after the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Destroys [screen], as the system does once it has finished. */
    fun destroy(screen: Activity) {
        controllers.removeAt(controllers.indexOfFirst { it.get() === screen }).pause().stop().destroy()
    }

    /** Answers the gallery pick that [screen] has just started with a small PNG picture. */
    fun answerGalleryPick(screen: Activity) {
        val photo = File(screen.cacheDir, "picked.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    /** Ends a recording of [seconds] on [button] as its recorder does, with the file said.amr. */
    fun finishRecording(button: AudioRecordTextView, seconds: Int) {
        val voice = File(button.context.cacheDir, "said.amr").apply { writeBytes(ByteArray(32)) }
        val listener = AudioRecordTextView::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(button) as AudioRecordTextView.AudioFinishRecorderListener).onFinished(seconds, voice.path)
    }

    /** Opens the activity that [from] started last, with its intent. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("nothing started from " + from.javaClass.simpleName, intent)
        if (intent.component?.className != type.name) fail("started " + intent.component?.className + ", not " + type.name)
        return launch(type, intent)
    }

    /** Runs the main looper until [done] holds (replies arrive on other threads), at most [seconds]. */
    fun waitFor(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(20)
        }
    }

    /** The text of the latest toast, plain or with the app's own toast view. */
    fun toastText(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        val view = toast.view?.findViewById<TextView>(R.id.tv_content)
        return view?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /**
     * Registers [phone] with the password 123456 (SMS code read from the stand-in) and logs in
     * through the login screen, as a user does; returns the user id.
     */
    fun loggedIn(main: MainActivity2, phone: String): Int {
        main.socketManager.getVCode(GetVCode(phone))
        waitFor { server.lastSmsCode(phone) != null }
        main.socketManager.register(Register(phone, MD5.encod("123456"), server.lastSmsCode(phone)!!, "test"))
        waitFor { server.userIdOf(phone) > 0 }
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_account).setText(phone)
        login.findViewById<EditText>(R.id.login_pwd).setText("123456")
        login.findViewById<Button>(R.id.login_btn_confirm).performClick()
        waitFor { login.isFinishing }
        return server.userIdOf(phone)
    }

    /** Starts the app from its launcher and waits until the main screen is connected. */
    fun startApp(): MainActivity2 {
        val splash = launch(SplashActivity::class.java)
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        val main = follow(splash, MainActivity2::class.java)
        waitFor { main.socketManager?.session != null }
        return main
    }
}
