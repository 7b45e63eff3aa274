package com.lorsalin.takingtaxi.teams

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.MainActivity2
import com.lorsalin.takingtaxi.activity.NewTeamChatActivity
import com.lorsalin.takingtaxi.activity.SearchCityActivity
import com.lorsalin.takingtaxi.activity.ZutuanNowActivity
import com.lorsalin.takingtaxi.social.Peer
import io.github.xudaojie.qrcodelib.CaptureActivity
import com.lorsalin.takingtaxi.vo.FindOldTeam
import org.junit.After
import org.robolectric.Shadows.shadowOf

/** The ways into a team the tests share: the team-up tab, the destination search, the scanner. */
abstract class TeamTest : AppTest() {
    private val captains = ArrayList<Int>()

    /** Ends the teams the app user opened, so later tests (sharing the stand-in) start from none. */
    @After
    fun endMyTeams() {
        for (userId in captains) {
            val tourId = server.currentTourOf(userId)
            if (tourId.isEmpty()) continue
            MainActivity2.getInstance().socketManager.goOutTeam(FindOldTeam(userId, tourId, 0))
            waitFor { server.currentTourOf(userId).isEmpty() }
        }
    }

    /** Taps the card shown on the team-up tab (a touch without a swipe opens its screen). */
    fun tapCard(main: MainActivity2, swipes: Int = 0) {
        while (shadowOf(main).nextStartedActivity != null) Unit
        val vp = main.findViewById<ViewPager>(R.id.vp)
        vp.currentItem = vp.currentItem + swipes
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** Picks the first place found for [place] in the destination search [from] opened. */
    fun pickDestination(from: Activity, place: String) {
        val request = shadowOf(from).peekNextStartedActivityForResult()
        val search = follow(from, SearchCityActivity::class.java)
        search.findViewById<EditText>(R.id.end_place).setText(place)
        val list = search.findViewById<ListView>(R.id.results_lv)
        waitFor { list.adapter.count > 0 }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        shadowOf(from).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    }

    /** Scans [text] from the team-up tab, through the scanner stand-in. */
    fun scan(main: MainActivity2, text: String) {
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.iv_scan).performClick()
        val open = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).nextStartedActivity
        val camera = launch(CaptureActivity::class.java, Intent(open).putExtra("result", text))
        shadowOf(main).receiveResult(open, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    fun teamUp(peer: Peer, tourType: Int, tourId: String = "") = peer.call(1201, mapOf("userId" to peer.userId,
        "maxDistance" to 500, "nickName" to "", "startTime" to "", "fromWhere" to "深圳市民中心", "fromWhereLon" to "114.0579",
        "fromWhereLat" to "22.5431", "toWhere" to "深圳大学", "toWhereLon" to "113.9356", "toWhereLat" to "22.5333",
        "city" to "深圳市", "tourType" to tourType, "tourId" to tourId))

    /**
     * From the team-up tab: team up now to [place], landing in the room once it shows my seat. Now
     * teams with the same start and a destination within 3 km are joined, so tests that want a
     * team of their own pick destinations apart.
     */
    fun openRoom(main: MainActivity2, place: String): NewTeamChatActivity {
        waitFor { main.startPoint != null }
        tapCard(main)
        val now = follow(main, ZutuanNowActivity::class.java)
        now.findViewById<View>(R.id.rl_go).performClick()
        pickDestination(now, place)
        val room = follow(now, NewTeamChatActivity::class.java)
        waitFor { room.findViewById<TextView>(R.id.tv_seat).text.isNotEmpty() }
        captains.add(room.teamInfo.seat1MemberId)
        return room
    }
}
