package com.lorsalin.takingtaxi.wallet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.activity.MainActivity2
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the wallet and pay tests: a logged-in user with a pay password and money. */
abstract class MoneyTest : AppTest() {
    lateinit var main: MainActivity2

    /** Starts the app and logs a user in, with the pay password 123456 and [cents] in the wallet. */
    fun user(phone: String, cents: Int): Int {
        main = startApp()
        val id = loggedIn(main, phone)
        server.setPayPassword(id, "123456")
        server.addBalance(id, cents)
        return id
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Lets replies that would come arrive. */
    fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
}
