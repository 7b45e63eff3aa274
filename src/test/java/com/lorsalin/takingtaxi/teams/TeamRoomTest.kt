/*
 * Tests the team room, NewTeamChatActivity, in which the app user is captain and Peer connections
 * join as members. roomWith opens the room, registers each peer and calls teamUp on the captain's
 * current tour, and returns once the room's teamInfo counts them all. The tests then exchange chat
 * messages both ways, change the filter and seats, and leave the team, checking teamInfo, the
 * views and what each peer's await returns.
 */
package com.lorsalin.takingtaxi.teams

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.activity.NewMemberDetailActivity
import com.lorsalin.takingtaxi.activity.NewTeamChatActivity
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.social.Peer
import com.showame.setting.utils.SharedPreferencesHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TeamRoomTest : TeamTest() {

    /** The app user's room as captain, with [names] joined as members. */
    private fun roomWith(phone: String, place: String, vararg names: String): Triple<NewTeamChatActivity, String, List<Peer>> {
        val main = startApp()
        val me = loggedIn(main, phone)
        val room = openRoom(main, place)
        // The captain's own seat label reads "副驾驶位".
        assertEquals("副驾驶位", room.findViewById<TextView>(R.id.tv_seat).text.toString())
        val tourId = server.currentTourOf(me)
        // Each peer's phone replaces the last digit with 5, 6, and so on: "13800000041" gives
        // "13800000045" for the first name. Up to five names keep the number at eleven digits.
        val peers = names.mapIndexed { i, name -> Peer(server, phone.dropLast(1) + (i + 5)).register(name) }
        peers.forEach { teamUp(it, 0, tourId) }
        // memberNum includes the captain, so one name gives 2.
        waitFor { room.teamInfo.memberNum == names.size + 1 }
        return Triple(room, tourId, peers)
    }

    private fun upload(kind: String, name: String) {
        // POSTs 64 bytes, each of value 7, to /kind?name=… and expects the body "1". That 64-byte
        // length is checked again on the received voice file.
        val http = URL("http://127.0.0.1:${server.httpPort()}/$kind?name=$name").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.outputStream.use { it.write(ByteArray(64) { 7 }) }
        assertEquals("1", http.inputStream.bufferedReader().readText())
    }

    @Test
    fun textPhotoAndVoiceReachTheOtherMember() {
        val (room, tourId, peers) = roomWith("13800000031", "深圳北站", "乘客乙")
        val peer = peers[0]
        waitFor { room.findViewById<TextView>(R.id.tv_name_2).text == "乘客乙" }
        room.findViewById<View>(R.id.cv_route).performClick()
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.rl_map).visibility)
        val map = room.findViewById<CPMapView>(R.id.map_view).map
        // Opening the route card shows the map, which must carry 2 screen markers.
        waitFor { map.mapScreenMarkers.size == 2 }
        room.findViewById<View>(R.id.cv_route_go).performClick()
        // cv_route_go draws one polyline. It starts at the captain's seat-1 start latitude and
        // ends at latitude 22.6091.
        waitFor { map.polylines.size == 1 }
        val route = map.polylines[0].points
        assertEquals(room.teamInfo.seat1MemberFromWhereLat.toDouble(), route.first().latitude, 1e-6)
        assertEquals(22.6091, route.last().latitude, 1e-6)
        // Fields shared by the three peer messages. Each message adds its own content.
        val msg = mapOf("userId" to peer.userId, "tourId" to tourId, "senderId" to peer.userId, "tourType" to 0)
        peer.send(3004, msg + ("content" to "我到路口了"))
        // Each file is uploaded before the message that names it is sent.
        upload("imagemsg", "p1.jpg")
        peer.send(3005, msg + ("content" to "p1.jpg"))
        upload("voicemsg", "v1.amr")
        peer.send(3006, msg + mapOf("content" to "v1.amr", "speakingTime" to 3))
        val list = room.findViewById<RecyclerView>(R.id.msg_list)
        waitFor { list.adapter?.itemCount == 3 }
        val got = (0..2).map { (list.adapter as MsgDetailAdapter).getIMMessage(it) }
        // The three messages must list in the order they were sent: text, image, audio.
        assertEquals(listOf(MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.audio), got.map { it.msgType })
        assertEquals(listOf("我到路口了", "p1.jpg"), got.take(2).map { it.content })
        assertEquals(3, got[2].voiceTime)
        // voiceUrl must be a local file of the same 64 bytes that were uploaded.
        assertTrue(File(got[2].voiceUrl).length() == 64L)

        room.findViewById<EditText>(R.id.message_edit).setText("马上到")
        room.findViewById<View>(R.id.tv_send).performClick()
        // Text from message_edit reaches the peer as a 3004 message.
        assertEquals("马上到", peer.await(3004)["content"].asJsonObject["content"].asString)

        room.selectPhoto()
        answerGalleryPick(room)
        val sentPhoto = peer.await(3005)["content"].asJsonObject["content"].asString
        // The file name the room sends must be downloadable from /imagemsg/.
        assertTrue(URL("http://127.0.0.1:${server.httpPort()}/imagemsg/$sentPhoto").readBytes().isNotEmpty())

        // the host's camera writes its photo to the content URI it is handed
        room.startCamera()
        // The camera intent must carry a content URI in EXTRA_OUTPUT. The test writes a 30x40 JPEG
        // at quality 90 there and returns null data, so the room must read the photo from that
        // URI.
        val camera = shadowOf(room).nextStartedActivityForResult.intent
        val shot = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", shot.scheme)
        room.contentResolver.openOutputStream(shot)!!.use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null)
        val sentShot = peer.await(3005)["content"].asJsonObject["content"].asString
        assertTrue(URL("http://127.0.0.1:${server.httpPort()}/imagemsg/$sentShot").readBytes().isNotEmpty())

        // A two-second recording must reach the peer as a 3006 message with content "said.amr" and
        // speakingTime 2.
        finishRecording(room.findViewById(R.id.tv_send_voice), 2)
        val said = peer.await(3006)["content"].asJsonObject
        assertEquals("said.amr", said["content"].asString)
        assertEquals(2, said["speakingTime"].asInt)
        // 7 items: the three from the peer plus the four the room sent (text, gallery photo,
        // camera photo and voice).
        assertEquals(7, (list.adapter as MsgDetailAdapter).itemCount)
    }

    @Test
    fun captainSetsTheFilterClosesAndOpensSeatsHoldsASeatAndRemovesAMember() {
        val (room, _, peers) = roomWith("13800000041", "坂田华为基地", "乘客丙")
        val peer = peers[0]
        room.findViewById<View>(R.id.title_image_right).performClick()
        // title_image_right opens the filter popup that holds filter_max_member.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val filter = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        filter.findViewById<EditText>(R.id.filter_max_member).setText("3")
        filter.findViewById<View>(R.id.confirm_text).performClick()
        // The new maximum of 3 must reach both teamInfo and the peer's 2001 message.
        waitFor { room.teamInfo.maxMemberNum == 3 }
        assertEquals(3, peer.await(2001)["content"].asJsonObject["maxMemberNum"].asInt)

        // title_image_right2 toggles the remaining seats. Closing them sets seat3MemberId and
        // seat4MemberId to -1, and reopening resets seat 3 to 0.
        room.findViewById<View>(R.id.title_image_right2).performClick()
        waitFor { toastText() == "已关闭剩余座位，团长可以开始叫车" }
        assertEquals(-1, peer.await(2001)["content"].asJsonObject["seat3MemberId"].asInt)
        assertEquals(-1, room.teamInfo.seat4MemberId)
        room.findViewById<View>(R.id.title_image_right2).performClick()
        waitFor { toastText() == "剩余座位已开启，将继续新增同路人" }
        assertEquals(0, peer.await(2001)["content"].asJsonObject["seat3MemberId"].asInt)

        room.findViewById<View>(R.id.iv_head_3).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        // Tapping seat 3 and confirming makes the captain hold that seat: seat3MemberId equals
        // seat1MemberId and iv_head_zhan_3 shows.
        waitFor { room.teamInfo.seat3MemberId == room.teamInfo.seat1MemberId }
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.iv_head_zhan_3).visibility)

        room.findViewById<View>(R.id.iv_head_2).performClick()
        val detail = follow(room, NewMemberDetailActivity::class.java)
        waitFor { detail.findViewById<TextView>(R.id.tv_name).text == "乘客丙" }
        // Removing the member ends in the toast, a 2003 message to the peer, seat 2 set to 0, and
        // no current tour for the peer on the server.
        detail.findViewById<View>(R.id.tv_delete).performClick()
        waitFor { detail.isFinishing }
        assertEquals("剔除成功", toastText())
        peer.await(2003)
        waitFor { room.teamInfo.seat2MemberId == 0 }
        assertEquals("", server.currentTourOf(peer.userId))
    }

    @Test
    fun aMemberLeavesThenTheCaptainLeavesAndEndsTheTeam() {
        val (room, tourId, peers) = roomWith("13800000051", "莲花山公园", "乘客丁", "乘客戊")
        waitFor { room.findViewById<TextView>(R.id.tv_name_3).text == "乘客戊" }
        // The first member, in seat 2, leaves with a type 1210 message. Seat 2 empties and
        // tv_name_2 goes blank.
        peers[0].call(1210, mapOf("userId" to peers[0].userId, "tourId" to tourId, "tourType" to 0))
        waitFor { room.teamInfo.seat2MemberId == 0 }
        assertEquals("", room.findViewById<TextView>(R.id.tv_name_2).text.toString())

        // A back press by the captain asks for confirmation. After confirming, the room finishes,
        // the tourId preference and the server's tour for the captain are both "", and the
        // remaining member gets 2003.
        room.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        waitFor { room.isFinishing }
        assertEquals("", SharedPreferencesHelper.getString(room, "tourId"))
        assertEquals("", server.currentTourOf(room.teamInfo.seat1MemberId))
        peers[1].await(2003)
    }
}
