/*
 * Shows another member's profile and lets the user like or block that member. Each request goes
 * out through the socket manager of MainActivity2, and each reply comes back on an RxBus channel
 * keyed by a number. initWidget registers channel 1205, subscribes to it, then sends the info
 * request; the reply fills the like count, signature, sex icon, avatar and a level badge on the UI
 * thread. Liking and blocking follow the same order: release the earlier channel for that code,
 * register a new one, subscribe, send, and unregister once the reply arrives. onDestroy releases
 * whatever channels are still held.
 */
package com.lorsalin.takingtaxi.activity

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.view.DefriendDialog
import com.lorsalin.takingtaxi.view.UpvoteDialog
import com.lorsalin.takingtaxi.vo.ContentTongluDetail
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.FindMemberInfo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

/**
 * 会员详细页
 */
class MemberDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Reply stream for 1205, set once in initWidget and released in onDestroy.
     */
    private lateinit var memberInfoOb: Observable<Any>
    private lateinit var nameText: TextView
    /**
     * Re-registered on every block request, so it is checked with isInitialized before each
     * unRegister.
     */
    private lateinit var toDeFriendOb: Observable<Any>
    private lateinit var toUpvoteOb: Observable<Any>
    private lateinit var upvoteText: TextView
    private lateinit var tvLikes: TextView
    private lateinit var tvSignature: TextView
    private lateinit var headImage: ImageView
    /**
     * Id of the member being shown, read from the "memberId" extra; it is sent with every request
     * and used to load the avatar.
     */
    private var memberId: Int = 0
    private lateinit var sexImage: ImageView
    private lateinit var eamilImage: ImageView

    private var tourType: Int = 0
    private var enableUpvote = true
    /**
     * Like count from the last 1205 reply; a successful like shows likes + 1 on screen (7 shows 8)
     * but leaves this field unchanged.
     */
    var likes: Int = 0

    override fun getRootLayoutId(): Int = R.layout.activity_member_detail

    /**
     * These lateinit views must be bound before initWidget runs, because initWidget writes
     * nameText and the reply handlers update the rest.
     */
    override fun findViewsById() {
        upvoteText = findViewById(R.id.upvote_text)
        nameText = findViewById(R.id.name_text)
        tvLikes = findViewById(R.id.tv_likes)
        tvSignature = findViewById(R.id.tv_signature)
        headImage = findViewById(R.id.head_image)
        sexImage = findViewById(R.id.iv_sex)
        eamilImage = findViewById(R.id.iv_email)
    }

    override fun initWidget() {
        // intent.extras is read without a null check, so the launching intent must carry extras.
        tourType = intent.extras.getInt("tourType")
        val memberName = intent.extras.getString("memberName")
        memberId = intent.extras.getInt("memberId")
        nameText.setText(memberName)
        // The logged-in user's id comes from SharedPreferences under "userId" and is paired with
        // memberId in every FindMemberInfo.
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        // 1205: member info request
        memberInfoOb = RxBus.getInstance().register(1205)
        var info: FindMemberInfo = FindMemberInfo(userId, memberId)
        // The 1205 channel is registered and subscribed in getMemberResult before the request is
        // sent, so a fast reply is not missed.
        getMemberResult()
        // MainActivity2.getInstance() must be non-null here, or the !! throws before the request
        // is sent.
        MainActivity2.getInstance()!!.getSocketManager().findMemberInfo(info)
        // getMemberResult closes this dialog as soon as any 1205 reply arrives, whatever its code.
        showProgressDialog("", true)

    }


    private fun getMemberResult() {
        // Every event on 1205 is cast to ContentTongluDetail, and the view work is moved onto the
        // main thread with runOnUiThread.
        memberInfoOb.subscribe {
            var info: ContentTongluDetail = it as ContentTongluDetail
            runOnUiThread {
                closeProgressDialog()
                if (info.code == 0) {
                    // A code-0 reply with no content returns early, leaving only the name set from
                    // the intent.
                    val memberInfo = info.content ?: return@runOnUiThread
                    likes = memberInfo.likes
                    tvLikes.setText(memberInfo.likes.toString())
                    tvSignature.setText(memberInfo.signature)
                    if (memberInfo.sex == 0) {//0女 1男
                        sexImage.visibility = View.VISIBLE
                        sexImage.setImageResource(R.mipmap.member_girl_bg)
                        // Each sex value picks its own placeholder for the avatar load; loading by
                        // memberId means the image follows the member being shown.
                        GlideUtils.loadTranSmallPic(this, memberId, R.mipmap.fun_girl_bg, headImage)
                    } else if (memberInfo.sex == 1) {
                        sexImage.visibility = View.VISIBLE
                        sexImage.setImageResource(R.mipmap.member_boy_bg)
                        GlideUtils.loadTranSmallPic(this, memberId, R.mipmap.fun_boy_bg, headImage)
                    } else {
                        // Any sex value other than 0 or 1 hides the icon and falls back to a
                        // neutral placeholder.
                        sexImage.visibility = View.GONE
                        GlideUtils.loadTranSmallPic(this, memberId, R.mipmap.main_head_bg, headImage)
                    }
                    // 1铜 2银 3金 4钻
                    if (memberInfo.emailVerify == 1) {
                        eamilImage.visibility = View.VISIBLE
                        eamilImage.setBackgroundResource(R.mipmap.tong_bg)
                    } else if (memberInfo.emailVerify == 2) {
                        eamilImage.visibility = View.VISIBLE
                        eamilImage.setBackgroundResource(R.mipmap.yin_bg)
                    } else if (memberInfo.emailVerify == 3) {
                        eamilImage.visibility = View.VISIBLE
                        eamilImage.setBackgroundResource(R.mipmap.jin_bg)
                    } else if (memberInfo.emailVerify == 4) {
                        eamilImage.visibility = View.VISIBLE
                        eamilImage.setBackgroundResource(R.mipmap.zuan_bg)
                    } else {
                        // An emailVerify value outside 1–4, including 0, hides the badge.
                        eamilImage.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener(this)
        findViewById<View>(R.id.defriend_text).setOnClickListener(this)
        upvoteText.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.back_layout -> {
                finish()
            }
            R.id.defriend_text -> {
                // Blocking needs confirmation: toDeFriend runs only from the dialog's click
                // listener.
                val builder: DefriendDialog.Builder = DefriendDialog.Builder(this)
                builder.setClickListener(DialogInterface.OnClickListener { dialog, which ->
                    toDeFriend()
                })
                builder.create().show()
            }
            R.id.upvote_text -> {
                toUpvote()
            }
        }
    }

    /**
     * 拉黑
     */
    private fun toDeFriend() {
        // 1214: member blacklist request
        if (::toDeFriendOb.isInitialized) RxBus.getInstance().unRegister(1214, toDeFriendOb)
        // Releasing the earlier 1214 channel first means at most one block channel from this
        // screen is held at a time.
        toDeFriendOb = RxBus.getInstance().register(1214)
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        var info: FindMemberInfo = FindMemberInfo(userId, memberId)
        // Subscribing before sending means a fast reply cannot arrive before anyone is listening.
        getDeFriendResult()
        MainActivity2.getInstance()!!.getSocketManager().toDeFriend(info)
    }

    private fun getDeFriendResult() {
        // Each reply is cast to ContentVo; the channel is unregistered after this one reply, so
        // every tap handles exactly one result.
        toDeFriendOb.subscribe {
            var vo: ContentVo = it as ContentVo
            runOnUiThread {
                if (vo.code == 0) {//拉黑成功
                    showDefriendDialog()
                } else {
                    Toast.makeText(this, "拉黑失败", Toast.LENGTH_SHORT).show()
                }
                RxBus.getInstance().unRegister(1214, toDeFriendOb)
            }
        }
    }

    /**
     * 点赞
     */
    private fun toUpvote() {
        // 1213: member like request
        if (::toUpvoteOb.isInitialized) RxBus.getInstance().unRegister(1213, toUpvoteOb)
        // Same order as blocking: release any earlier 1213 channel, then register, subscribe,
        // send.
        toUpvoteOb = RxBus.getInstance().register(1213)
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        var info: FindMemberInfo = FindMemberInfo(userId, memberId)
        getUpvoteResult()
        MainActivity2.getInstance()!!.getSocketManager().toUpvote(info)
    }

    private fun getUpvoteResult() {
        toUpvoteOb.subscribe {
            var vo: ContentVo = it as ContentVo
            runOnUiThread {
                if (vo.code == 0) {//点赞成功
                    // The shown count becomes likes + 1; the field itself is not incremented.
                    tvLikes.setText((likes + 1).toString())
                    val builder: UpvoteDialog.Builder = UpvoteDialog.Builder(this)
                    builder.setContent("点赞成功")
                    builder.setResId(R.mipmap.upvote_success)
                    builder.create().show()
                    // On success only, the button's top drawable switches to the liked icon.
                    val drawableTop: Drawable = resources.getDrawable(R.mipmap.member_detail_upvoted)
                    upvoteText.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null)

                    // The success dialog closes itself after 1500 ms through setDismiss.
                    Handler().postDelayed(Runnable {
                        builder.setDismiss()
                    }, 1500)
                } else {//每名用户只能给对方点赞一次
                    // Any non-zero code is treated as a repeat like and shows the
                    // one-like-per-member message.
                    val builder: UpvoteDialog.Builder = UpvoteDialog.Builder(this)
                    builder.setContent("每人只能给对方点赞一次")
                    builder.setResId(R.mipmap.upvote_succeed)
                    builder.create().show()

                    Handler().postDelayed(Runnable {
                        builder.setDismiss()
                    }, 1500)
                }
                // Unregistering here ends this request's channel, so a second tap on the like
                // button starts a fresh one.
                RxBus.getInstance().unRegister(1213, toUpvoteOb)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 1205 is released here, together with any 1213 and 1214 channels still waiting for a
        // reply.
        RxBus.getInstance().unRegister(1205, memberInfoOb)
        // The like and block channels exist only after a tap, hence the isInitialized guards;
        // memberInfoOb needs none because initWidget always sets it.
        if (::toDeFriendOb.isInitialized) RxBus.getInstance().unRegister(1214, toDeFriendOb)
        if (::toUpvoteOb.isInitialized) RxBus.getInstance().unRegister(1213, toUpvoteOb)
    }

    internal fun showDefriendDialog() {
        // PaySuccessEvent(9) is posted on RxBus1 before the dialog, so that bus's subscribers
        // learn of the block even if the dialog is never seen; it then closes after 1500 ms.
        RxBus1.get().post(PaySuccessEvent(9))
        val builder: UpvoteDialog.Builder = UpvoteDialog.Builder(this)
        builder.setContent("拉黑成功")
        builder.setResId(R.mipmap.defriend_succeed)
        builder.create().show()

        Handler().postDelayed(Runnable {
            builder.setDismiss()
        }, 1500)
    }

}
