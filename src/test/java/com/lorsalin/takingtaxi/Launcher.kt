/*
 * A runnable check that starts SplashActivity under Robolectric and follows it to MainActivity2.
 * It waits up to 15 s for the socket session and gives the screen a further 3 s. If the main
 * screen has started yet another activity, it opens that one too. It then prints the final
 * screen's name, its connection state and every visible non-blank text. idle runs the main looper
 * in 20 ms steps and returns quietly when time runs out, so the report is printed even if nothing
 * connects.
 */
package com.lorsalin.takingtaxi

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start: plays the host's part against a running backend (taxi.host / taxi.port):
 * starts the launcher, SplashActivity, follows it to the screen it opens, waits for the socket,
 * and prints that screen's activity and visible texts. Run it by name (mvn test -Dtest=Launcher).
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash screen starts the next activity after a delay, so the looper runs until an
        // intent is queued or 3 s pass.
        idle(3) { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity2::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle(15) { main.socketManager?.session != null }
        // A condition that never holds, so the looper simply runs for the full 3 s and lets late
        // replies and redirects settle.
        idle(3) { false }
        var screen: Activity = main
        val next = shadowOf(main).nextStartedActivity
        if (next != null) {
            // The class name comes from the intent at run time, hence the unchecked cast to
            // Class<Activity>.
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            idle(3) { false }
        }
        println("Screen: " + screen.javaClass.simpleName + (if (main.socketManager?.session != null) " (connected to " + main.IP + ")" else " (not connected)"))
        texts(screen.window.decorView).forEach { println("  " + it) }
    }

    private fun idle(seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        // The condition is checked before the first step, so a condition that already holds costs
        // no looper time.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Walks the view tree depth-first in child order. Hidden subtrees are skipped. Every TextView,
     * including buttons and edit fields, contributes its text if that text is not blank.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
