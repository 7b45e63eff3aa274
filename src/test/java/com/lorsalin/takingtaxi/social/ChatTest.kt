/*
 * Runs one two-sided chat. The logged-in app user and a Peer registered as 小陈 are made friends in
 * one circle, then exchange text, a gallery photo and a recorded voice clip, and finally form a
 * group by invitation. The app side is driven through views and shadowed intents, while the peer
 * reads what the app sent with await by message type and answers with send or call. Progress is
 * checked through the chat list's item count, the message types stored in the local database, and
 * the server's current tour for both users.
 */
package com.lorsalin.takingtaxi.social

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.lorsalin.takingtaxi.AppTest
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.SingleChatActivity
import com.lorsalin.takingtaxi.greendao.MessageDBDao
import com.lorsalin.takingtaxi.view.AudioRecordTextView
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ChatTest : AppTest() {

    @Test
    fun twoFriendsChatByTextPhotoAndVoiceAndTeamUpByInvitation() {
        val main = startApp()
        val me = loggedIn(main, "13655500020")
        val friend = Peer(server, "13655500021").register("小陈")
        friendsInOneCircle(main, me, friend)
        val circle = openCircle(main)
        val friends = circle.findViewById<PullToRefreshListView>(R.id.listview).refreshableView
        // Two rows in the circle list and one stored message of type 6 mark the friendship as
        // arrived, so the chat is opened only after both.
        waitFor { friends.adapter.count == 2 && main.messageDBDao.queryBuilder().where(MessageDBDao.Properties.MessageType.eq(6)).count() == 1L }
        click(friends, 1)
        val chat = follow(circle, SingleChatActivity::class.java)
        val messages = chat.findViewById<RecyclerView>(R.id.msg_list)
        val history = messages.adapter!!.itemCount        // the notices of finding (3008) and adding each other show no bubble
        assertEquals(0, history)
        // Builds a message from the friend to me. The default extra repeats the type as msgType,
        // and a caller's pair such as speakingTime or startTime takes its place.
        fun toMe(type: Int, content: String, extra: Pair<String, Any> = "msgType" to type) = friend.send(type, mapOf("userId" to friend.userId,
            "samewayId" to friend.circle, "friendSamewayId" to 0, "friendId" to me, "content" to content, "time" to 0, extra))

        chat.findViewById<EditText>(R.id.message_edit).setText("明早一起走？")
        chat.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("明早一起走？", friend.await(3001)["content"].asJsonObject["content"].asString)
        toMe(3001, "好的")
        // My text and the friend's reply add two items.
        waitFor { messages.adapter!!.itemCount == history + 2 }

        chat.findViewById<View>(R.id.rl_take).performClick()
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list), 1)      // 从手机相册选择
        val gallery = shadowOf(chat).nextStartedActivityForResult
        val photo = File(chat.cacheDir, "photo.png")
        // The gallery result points at a 40×30 PNG file written to the chat's cache folder.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The photo content the friend receives is kept to send back later as the friend's own
        // photo.
        val image = friend.await(3003)["content"].asJsonObject["content"].asString

        chat.findViewById<View>(R.id.iv_voice).performClick()
        val hold = chat.findViewById<View>(R.id.tv_send_voice)
        hold.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The recorder is private to AudioRecordTextView, so reflection reads it to reach the
        // output path its shadow reports.
        val recorder = AudioRecordTextView::class.java.getDeclaredField("mRecorder").apply { isAccessible = true }.get(hold) as MediaRecorder
        File(shadowOf(recorder).outputPath).writeBytes(ByteArray(320) { it.toByte() })      // what the microphone records
        // Advancing the main looper 2 seconds between the down and up touches gives the
        // speakingTime of 2 checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        hold.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val voice = friend.await(3002)["content"].asJsonObject
        assertEquals(2, voice["speakingTime"].asInt)

        toMe(3003, image)
        toMe(3002, voice["content"].asString, "speakingTime" to 2)
        // Photo and voice, sent each way, add four more items: 2 + 4 = 6.
        waitFor { messages.adapter!!.itemCount == history + 6 }
        fun inbox(from: Int) = main.messageDBDao.queryBuilder().where(MessageDBDao.Properties.SendId.eq(from)).list().map { it.messageType }
        waitFor { inbox(friend.userId).containsAll(listOf(1, 2, 3)) }
        assertEquals(listOf(1, 3, 2), inbox(me))

        chat.findViewById<View>(R.id.rl_yao).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        // Confirming the invite sends type 3009 to the friend with my id, a samewayId and a
        // startTime.
        val invite = friend.await(3009)["content"].asJsonObject
        assertEquals(me, invite["userId"].asInt)
        // The friend accepts with 3011, passing back the invite's samewayId and startTime.
        val joined = friend.call(3011, mapOf("userId" to friend.userId, "samewayId" to friend.circle, "friendId" to me,
            "friendSamewayId" to invite["samewayId"].asInt, "city" to "深圳市", "time" to "0", "startTime" to invite["startTime"].asString))
        assertEquals(0, joined["code"].asInt)
        assertNotEquals("", server.currentTourOf(me))
        // After joining, both users share one non-empty current tour on the server.
        assertEquals(server.currentTourOf(me), server.currentTourOf(friend.userId))

        toMe(3009, "小陈向你发出组团邀请", "startTime" to invite["startTime"].asString)
        // My invitation and the friend's bring the count to 8, so index history + 7 is the
        // friend's invitation.
        waitFor { messages.adapter!!.itemCount == history + 8 }
        // A holder is created and bound by hand for that position, so its text is read without
        // relying on the list's layout.
        val bubble = messages.adapter!!.let { it.createViewHolder(messages, it.getItemViewType(history + 7)).apply { it.bindViewHolder(this, history + 7) } }
        assertEquals("小陈邀请用户0020组团打车", text(bubble.itemView, R.id.tv_content))
        bubble.itemView.findViewById<View>(R.id.rl_invite).performClick()
        waitFor { chat.isFinishing }
        // The chat's result is handed to the circle screen by hand; the circle then shows the
        // group row with the friend's name.
        shadowOf(circle).receiveResult(chat.intent, shadowOf(chat).resultCode, shadowOf(chat).resultIntent)
        assertEquals(View.VISIBLE, circle.findViewById<View>(R.id.rl_group).visibility)
        assertEquals("小陈", text(circle.window.decorView, R.id.tv_name_2))
    }
}
