/*
 * Shows a four-seat carpool team's payment state and, depending on which seat the signed-in user
 * holds, either lets the seat-1 holder edit the shared fee ("收钱" mode) or lets another member pay
 * their share ("付钱" mode). initWidget reads the seat list and tour ids from the intent, registers
 * two RxBus observables, renders once through setData() and then subscribes in result(). A fee
 * edit is sent over MainActivity2's socketManager as a ChangeAllFee, either from the keyboard
 * action (doDone) or when the keyboard closes (doDones via a layout listener). The change-fee
 * reply and tour updates both rebuild memberList through setData(TeamInfo), which re-renders every
 * row with setData(). Once a fee change has succeeded, leaving the screen returns result code 111.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.MemberRole
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ChangeAllFee
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

import java.text.DecimalFormat

class ShouqianActivity : BaseActivity(), View.OnClickListener {

    /**
     * Reused for every launch of the pricing-help screen, so the "type" extra is simply
     * overwritten each time.
     */
    private val bundle = Bundle()
    private lateinit var mTitleView: TitleView
    private lateinit var mIvsHead1: ImageView
    private lateinit var mIvsHead2: ImageView
    private lateinit var mIvsHead3: ImageView
    private lateinit var mIvsHead4: ImageView
    private lateinit var mIvHead2: ImageView
    private lateinit var mIvHead3: ImageView
    private lateinit var mTvName1: TextView
    private lateinit var mTvName2: TextView
    private lateinit var mTvName3: TextView
    private lateinit var mTvsName1: TextView
    private lateinit var mTvsName2: TextView
    private lateinit var mTvsName3: TextView
    private lateinit var mTvsName4: TextView
    private lateinit var mTvPayedCount: TextView
    private lateinit var mTvNopayCount: TextView
    private lateinit var mTvPayMoney: TextView
    private lateinit var mTvOldPrice: TextView
    private lateinit var mTvAllPrice: TextView
    private lateinit var mBtnPay: Button
    internal lateinit var mEdMoney: EditText
    private lateinit var mIvHead1: ImageView
    private var tourType: Int = 0
    private var tourId = ""
    private var payType = 0
    private var screenHeight: Int = 0
    /**
     * Seat-ordered list: index 0 is seat 1 (the captain seat), then rear left, rear right and rear
     * middle. setData() reads indices 0 to 3 directly, so the list must hold at least four
     * entries.
     */
    private var memberList: java.util.ArrayList<TeamMember>? = null
    /**
     * Both counters are reset at the start of every setData() and rebuilt from seats 2 to 4 only,
     * so the captain is never counted.
     */
    private var payedCount: Int = 0
    private var noPayedCount: Int = 0
    /**
     * Last fee the user entered, after formatting to two decimals. The change-fee reply handler
     * writes it back into the edit box.
     */
    internal var finalFee: String = "0.00"
    private var keyHeight = 0
    private lateinit var mRlUser1: RelativeLayout
    private lateinit var mRlUser2: RelativeLayout
    private lateinit var mRlUser3: RelativeLayout
    private lateinit var mTvMoney1: TextView
    private lateinit var mTvMoney2: TextView
    private lateinit var mTvMoney3: TextView
    private lateinit var mTvsMoney1: TextView
    private lateinit var mTvsMoney2: TextView
    private lateinit var mTvsMoney3: TextView
    private lateinit var mTvsMoney4: TextView
    private lateinit var mRlsUser1: RelativeLayout
    private lateinit var mRlsUser2: RelativeLayout
    private lateinit var mRlsUser3: RelativeLayout
    private lateinit var mRlsUser4: RelativeLayout
    private lateinit var mRlCaptain: RelativeLayout
    private lateinit var mRlMember: RelativeLayout
    private lateinit var rl: RelativeLayout
    private lateinit var tvGetPrice: TextView
    private lateinit var changeFeeOb: Observable<Any>
    /**
     * Set only after a successful fee change. The back key and the title's left button read it to
     * decide whether to return result 111.
     */
    internal var isChangePrice = false
    /**
     * Baseline fee for doDones: a value equal to this is not sent again. It starts at seat 1's
     * price and moves to the new fee when a change is sent from doDone or when the reply succeeds.
     */
    internal var changeAfterPrice = "0.00"
    /**
     * Stays false until the first setData() pass finishes, so layout passes during the initial
     * render cannot submit a fee.
     */
    private var setOver = false
    /**
     * setData() runs again on every update, so this flag keeps the layout listener from being
     * added more than once.
     */
    private var layoutListenerAdded = false

    private lateinit var teamInfoUpdateOb: Observable<Any>
    private lateinit var payhead: ImageView
    private lateinit var tvGetMoney: TextView
    private lateinit var tvGetAdd: TextView
    /**
     * Holds the latest team content delivered by the tour-update observable.
     */
    internal lateinit var teamInfo: TeamInfo
    private lateinit var tvShow: RelativeLayout

    /**
     * Runs in a fixed order: intent extras first, because setData() dereferences memberList with
     * !!; the bus registrations before result(), which subscribes to them.
     */
    override fun initWidget() {
        super.initWidget()
        screenHeight = windowManager.defaultDisplay.height
        keyHeight = screenHeight / 4
        // The screen has no fallback if this extra is missing; setData() throws on a null list or
        // one with fewer than four seats.
        memberList = intent.getParcelableArrayListExtra<TeamMember>("memberlist")
        payType = intent.getIntExtra("payType", 0)
        tourType = intent.getIntExtra("tourType", 0)
        tourId = intent.getStringExtra("tourId")
        // Installs the length filter on the fee box before any text is set into it.
        setPoint(mEdMoney)
        mTitleView.setRightText("如何计费")
        mTitleView.setRightTextColor(R.color.text_999)

        // 1219: app change-all-fee message
        changeFeeOb = RxBus.getInstance().register(1219)
        // 2001: server tour info update message
        teamInfoUpdateOb = RxBus.getInstance().register(2001)

        setData()
        result()
    }

    private fun setData() {
        payedCount = 0
        noPayedCount = 0
        val manager = AuthManager.instance
        val userInfo = manager.userInfo
        // Scans every seat for the signed-in user's memberId to choose between the captain layout
        // and the member layout.
        for (i in 0..memberList!!.size - 1) {
            val teamMember = memberList!![i]
            if (userInfo.userId == teamMember.memberId) {
                // Seats whose name contains "占座" are skipped, so a matching placeholder seat
                // chooses neither layout.
                if (!teamMember.name.contains("占座")) {
                    // Only a match at index 0 (seat 1) gets the captain layout, which includes the
                    // editable fee.
                    if (i == 0) {
                        mTitleView.setTitle("收钱")
                        mRlCaptain!!.visibility = View.VISIBLE
                        mRlMember!!.visibility = View.GONE
                        // Fills the fee box and its hint with seat 1's current price. For example,
                        // a price of "45.00" shows 45.00 in both.
                        mEdMoney!!.setText(memberList!![0].price.toString())
                        mEdMoney!!.hint = memberList!![0].price.toString()
                        // Resets the baseline to the price just shown, so a keyboard close without
                        // any edit sends nothing.
                        changeAfterPrice = memberList!![0].price
                        mTvOldPrice!!.text = "原估计打车价 ¥" + memberList!![0].price.toString()

                        // setData(TeamInfo) stores "0.00" when there is no old price, so the
                        // struck-through original price appears only when the server supplied one.
                        if ("0.00" != teamMember.oldPrice) {
                            mTvOldPrice!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                            mTvOldPrice!!.text = "原估计打车价 ¥" + teamMember.oldPrice
                        }
                        if (!layoutListenerAdded) {
                            layoutListenerAdded = true
                            // The soft keyboard shrinks the window's visible frame. When it hides,
                            // the frame's bottom matches rl's bottom again. The nonzero checks
                            // skip the first layout, when the old bounds are still zero.
                            rl!!.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                                val r = Rect()
                                rl!!.getWindowVisibleDisplayFrame(r)
                                // Submit the edited fee once the layout bottom matches the visible frame again
                                if (bottom != 0 && oldBottom != 0 && bottom == r.bottom) {
                                    // Blocks submits until the first full render has set up the
                                    // fee box and baseline.
                                    if (setOver) {
                                        doDones()
                                    }
                                }
                            }
                        }
                        // Ends the scan once the captain is identified, so the member-mode lines
                        // below never run for seat 1.
                        break
                    }
                    // Reached for a match at index 1 to 3. The loop continues, so if the user
                    // holds several seats, the last matching seat's price and old price are the
                    // ones shown.
                    mTitleView.setTitle("付钱")
                    mRlCaptain!!.visibility = View.GONE
                    mRlMember!!.visibility = View.VISIBLE
                    mBtnPay!!.visibility = View.VISIBLE
                    mTvPayMoney!!.text = teamMember.price
                    mTvAllPrice!!.text = "不组团价 ¥" + teamMember.oldPrice
                    mTvAllPrice!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                }
            }
        }

        // Seat 1 is always drawn in the first "paid" row with its default price, whatever its
        // payed flag.
        val teamMember = memberList!![0]
        val activity: Activity = this
        Glide.with(activity)
            .load(teamMember.headUrl)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(R.mipmap.new_defaut_head_bg).into(mIvsHead1)
        mTvsName1!!.text = teamMember.name
        mTvsMoney1!!.text = "默认支付" + teamMember.price + "元"
        // Every optional row is hidden first, so rows from an earlier render do not linger when an
        // update changes a seat. The branches below then reveal one row per counted seat.
        mRlUser1!!.visibility = View.GONE
        mRlUser2!!.visibility = View.GONE
        mRlUser3!!.visibility = View.GONE
        mRlsUser2!!.visibility = View.GONE
        mRlsUser3!!.visibility = View.GONE
        mRlsUser4!!.visibility = View.GONE
        val teamMember1 = memberList!![1]

        // roles == 1 marks an occupied member seat, as set by setData(TeamInfo). Empty (2) and
        // closed (3) seats draw nothing.
        if (teamMember1.roles == 1) {
            // Extra seats booked by the captain are neither shown nor counted.
            if (teamMember1.memberId != teamMember.memberId) {
                // An unpaid seat goes into the "待支付" row set (mRlUserN). A paid one goes into the
                // "已支付" row set, offset by one because seat 1 fills the first paid row.
                if (teamMember1.payed == 0) {
                    mRlUser1!!.visibility = View.VISIBLE
                    mRlsUser2!!.visibility = View.GONE
                    Glide.with(activity)
                        .load(teamMember1.headUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.new_defaut_head_bg).into(mIvHead1)
                    mTvName1!!.text = teamMember1.name
                    mTvMoney1!!.text = "待支付" + teamMember1.price + "元"
                    noPayedCount++
                } else {
                    mRlUser1!!.visibility = View.GONE
                    mRlsUser2!!.visibility = View.VISIBLE
                    Glide.with(activity)
                        .load(teamMember1.headUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.new_defaut_head_bg).into(mIvsHead2)
                    mTvsName2!!.text = teamMember1.name
                    mTvsMoney2!!.text = "已支付" + teamMember1.price + "元"
                    payedCount++

                    if (teamMember1.memberId == userInfo.userId) {
                        mBtnPay!!.visibility = View.GONE
                        tvGetPrice!!.visibility = View.GONE
                        mRlMember!!.visibility = View.GONE
                        mRlCaptain!!.visibility = View.GONE
                        tvShow!!.visibility = View.VISIBLE
                        tvGetMoney!!.text = "已支付" + teamMember1.price + "元"
                        tvGetAdd!!.text = "目的地  " + teamMember1.address
                        Glide.with(activity)
                            .load(teamMember1.headUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.mipmap.new_defaut_head_bg).into(payhead)
                    }
                }
            }
        }
        val teamMember2 = memberList!![2]
        if (teamMember2.roles == 1) {
            if (teamMember2.memberId != teamMember.memberId) {
                if (teamMember2.payed == 0) {
                    mRlUser2!!.visibility = View.VISIBLE
                    mRlsUser3!!.visibility = View.GONE
                    Glide.with(activity)
                        .load(teamMember2.headUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.new_defaut_head_bg).into(mIvHead2)
                    mTvName2!!.text = teamMember2.name
                    mTvMoney2!!.text = "待支付" + teamMember2.price + "元"
                    // A member holding both seat 2 and seat 3 is shown and counted once. The
                    // second seat's row is hidden again and the counter is left alone.
                    if (teamMember1.memberId == teamMember2.memberId) {
                        mRlUser2!!.visibility = View.GONE
                    } else {
                        noPayedCount++
                    }
                } else {
                    mRlUser2!!.visibility = View.GONE
                    mRlsUser3!!.visibility = View.VISIBLE
                    Glide.with(activity)
                        .load(teamMember2.headUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.new_defaut_head_bg).into(mIvsHead3)
                    mTvsName3!!.text = teamMember2.name
                    mTvsMoney3!!.text = "已支付" + teamMember2.price + "元"
                    if (teamMember1.memberId == teamMember2.memberId) {
                        mRlsUser3!!.visibility = View.GONE
                    } else {
                        payedCount++
                    }

                    if (teamMember2.memberId == userInfo.userId) {
                        mBtnPay!!.visibility = View.GONE
                        tvGetPrice!!.visibility = View.GONE
                        mRlMember!!.visibility = View.GONE
                        mRlCaptain!!.visibility = View.GONE
                        tvShow!!.visibility = View.VISIBLE
                        tvGetMoney!!.text = "已支付" + teamMember2.price + "元"
                        tvGetAdd!!.text = "目的地  " + teamMember2.address
                        Glide.with(activity)
                            .load(teamMember2.headUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.mipmap.new_defaut_head_bg).into(payhead)
                    }

                }
            }
        }
        // Same treatment as seat 3, but the duplicate check compares against both earlier rear
        // seats. Example: seats [A, B unpaid, B unpaid, C paid] give B one unpaid row and C one
        // paid row, so the text reads "1人已支付" and "1人未支付".
        val teamMember3 = memberList!![3]
        if (teamMember3.roles == 1) {
            if (teamMember3.memberId != teamMember.memberId) {
                if (teamMember3.payed == 0) {
                    mRlUser3!!.visibility = View.VISIBLE
                    mRlsUser4!!.visibility = View.GONE
                    Glide.with(activity)
                        .load(teamMember3.headUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.new_defaut_head_bg).into(mIvHead3)
                    mTvName3!!.text = teamMember3.name
                    mTvMoney3!!.text = "待支付" + teamMember3.price + "元"
                    if (teamMember1.memberId == teamMember3.memberId || teamMember2.memberId == teamMember3.memberId) {
                        mRlUser3!!.visibility = View.GONE
                    } else {
                        noPayedCount++
                    }
                } else {
                    mRlUser3!!.visibility = View.GONE
                    mRlsUser4!!.visibility = View.VISIBLE
                    Glide.with(activity)
                        .load(teamMember3.headUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.new_defaut_head_bg).into(mIvsHead4)
                    mTvsName4!!.text = teamMember3.name
                    mTvsMoney4!!.text = "已支付" + teamMember3.price + "元"
                    if (teamMember1.memberId == teamMember3.memberId || teamMember2.memberId == teamMember3.memberId) {
                        mRlsUser4!!.visibility = View.GONE
                    } else {
                        payedCount++
                    }
                    if (teamMember3.memberId == userInfo.userId) {
                        mBtnPay!!.visibility = View.GONE
                        tvGetPrice!!.visibility = View.GONE
                        mRlMember!!.visibility = View.GONE
                        mRlCaptain!!.visibility = View.GONE
                        tvShow!!.visibility = View.VISIBLE
                        tvGetMoney!!.text = "已支付" + teamMember3.price + "元"
                        tvGetAdd!!.text = "目的地  " + teamMember3.address
                        Glide.with(activity)
                            .load(teamMember3.headUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.mipmap.new_defaut_head_bg).into(payhead)
                    }

                }
            }
        }
        mTvPayedCount!!.text = payedCount.toString() + "人已支付"
        mTvNopayCount!!.text = noPayedCount.toString() + "人未支付"
        // From here on, the keyboard-close listener is allowed to submit fee edits.
        setOver = true
    }

    /**
     * Both subscriptions cast the bus payload to ContentTeamInfo, so a different payload type
     * fails with a ClassCastException. View work is posted to the UI thread because the callback
     * thread is not guaranteed to be the main one.
     */
    private fun result() {
        //更换价格
        changeFeeOb.subscribe { o ->
            Logger.e("teamInfo = " + o)
            val teamInfo = o as ContentTeamInfo

            runOnUiThread {
                closeProgressDialog()

                val code = teamInfo.code
                // A missing or nonzero code counts as failure. Only code 0 updates the screen.
                if (code == null || code.toInt() != 0) {
                    T.showMine("修改失败")
                } else {
                    val contentTeamInfo = teamInfo.content
                    if (contentTeamInfo == null) {
                        return@runOnUiThread
                    }
                    // Rebuilds the seat list from the server content. The fee box then shows
                    // finalFee, the value this screen sent, rather than seat 1's new price read
                    // from the server.
                    setData(contentTeamInfo)
                    isChangePrice = true
                    // Moving the baseline to the confirmed fee keeps the next keyboard close from
                    // sending the same value again.
                    changeAfterPrice = finalFee
                    mEdMoney!!.setText(finalFee)
                    mEdMoney!!.hint = finalFee
                    // Shows the struck-through original price only when the reply carries a
                    // non-empty seat-1 old price.
                    if (!TextUtils.isEmpty(contentTeamInfo.seat1OldPrice)) {
                        mTvOldPrice!!.text = "原估计打车价 ¥" + contentTeamInfo.seat1OldPrice
                        mTvOldPrice!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    T.showMine("修改成功")

                }
            }
        }

        // Tour updates with a nonzero or missing code are ignored without any message.
        teamInfoUpdateOb.subscribe { o ->
            Logger.e("teamInfo = " + o)
            val teamInfo = o as ContentTeamInfo
            runOnUiThread {
                val code = teamInfo.code
                if (code != null && code.toInt() == 0) {
                    Logger.e("以上是小队信息更新数据--------------")

                    val contentTeamInfo = teamInfo.content
                    if (contentTeamInfo == null) {
                        return@runOnUiThread
                    }
                    this@ShouqianActivity.teamInfo = contentTeamInfo
                    setData(this@ShouqianActivity.teamInfo!!)
                }

            }
        }

    }

    /**
     * Rebuilds memberList in place, in fixed seat order, from the flat per-seat fields, then
     * re-renders with setData(). For seats 2 to 4, a memberId above 0 means an occupied member
     * seat (roles 1), -1 a closed seat (roles 3), and any other value an empty seat (roles 2).
     * Seat 1 is always the captain with roles 0, so setData() draws it separately.
     */
    internal fun setData(teamInfo: TeamInfo) {
        // Falls back to 0 when no userId is stored, which matches no positive seat memberId.
        val mUserId = SharedPreferencesHelper.getInt(this, "userId", 0)
        memberList!!.clear()
        val seat1 = TeamMember()
        seat1.startPoint = LatLng(teamInfo.seat1MemberFromWhereLat.toDouble(), teamInfo.seat1MemberFromWhereLon.toDouble())
        seat1.endPoint = LatLng(teamInfo.seat1MemberToWhereLat.toDouble(), teamInfo.seat1MemberToWhereLon.toDouble())
        seat1.name = teamInfo.seat1MemberNickName
        seat1.address = teamInfo.seat1MemberToWhere// 目的地
        seat1.role = MemberRole.Captain
        seat1.fromWhere = teamInfo.seat1MemberFromWhere
        seat1.roles = 0
        seat1.resId = R.mipmap.member_empty
        seat1.headUrl = HeadImageUrl.getUrl(teamInfo.seat1MemberId)
        seat1.memberId = teamInfo.seat1MemberId
        seat1.seatMsg = "副驾驶位"
        seat1.opera = 0
        seat1.price = teamInfo.seat1NewPrice// 预计付款
        // An empty old price becomes "0.00", the value that setData() treats as "no original
        // price".
        if (!TextUtils.isEmpty(teamInfo.seat1OldPrice)) {
            seat1.oldPrice = teamInfo.seat1OldPrice
        } else {
            seat1.oldPrice = "0.00"
        }
        memberList!!.add(seat1)

        val seat2 = TeamMember()
        if (teamInfo.seat2MemberId > 0) {
            // When the captain also holds this seat, opera is set to 1 only if the signed-in user
            // owns it.
            if (teamInfo.seat2MemberId == teamInfo.seat1MemberId) {
                seat2.name = teamInfo.seat2MemberNickName
                if (mUserId == teamInfo.seat2MemberId) {
                    seat2.opera = 1
                }
            } else {
                seat2.name = teamInfo.seat2MemberNickName
            }
            seat2.address = teamInfo.seat2MemberToWhere// 目的地
            seat2.startPoint = LatLng(teamInfo.seat2MemberFromWhereLat.toDouble(), teamInfo.seat2MemberFromWhereLon.toDouble())
            seat2.endPoint = LatLng(teamInfo.seat2MemberToWhereLat.toDouble(), teamInfo.seat2MemberToWhereLon.toDouble())
            seat2.role = MemberRole.Member
            seat2.roles = 1
            seat2.fromWhere = teamInfo.seat2MemberFromWhere
            seat2.memberId = teamInfo.seat2MemberId
            seat2.distance = teamInfo.seat2MemberDistance
            seat2.price = teamInfo.seat2NewPrice// 预计付款
            seat2.oldPrice = teamInfo.seat2OldPrice// 原价
            seat2.payed = teamInfo.seat2Payed
            seat2.headUrl = HeadImageUrl.getUrl(teamInfo.seat2MemberId)
        } else if (teamInfo.seat2MemberId == -1) {// 封座
            seat2.role = MemberRole.Close
            seat2.roles = 3
        } else {
            seat2.role = MemberRole.Empty
            seat2.roles = 2
        }
        // The label and placeholder icon are set for every seat state, occupied or not.
        seat2.seatMsg = "后排左座"
        seat2.resId = R.mipmap.member_empty
        memberList!!.add(seat2)

        val seat3 = TeamMember()
        if (teamInfo.seat3MemberId > 0) {
            // The duplicate test for later seats compares against every earlier seat, including
            // seat 1.
            if (teamInfo.seat3MemberId == teamInfo.seat2MemberId || teamInfo.seat3MemberId == teamInfo.seat1MemberId) {
                seat3.name = teamInfo.seat3MemberNickName
                if (mUserId == teamInfo.seat3MemberId) {
                    seat3.opera = 1
                }
            } else {
                seat3.name = teamInfo.seat3MemberNickName
            }
            seat3.address = teamInfo.seat3MemberToWhere// 目的地
            seat3.startPoint = LatLng(teamInfo.seat3MemberFromWhereLat.toDouble(), teamInfo.seat3MemberFromWhereLon.toDouble())
            seat3.endPoint = LatLng(teamInfo.seat3MemberToWhereLat.toDouble(), teamInfo.seat3MemberToWhereLon.toDouble())
            seat3.role = MemberRole.Member
            seat3.roles = 1
            seat3.fromWhere = teamInfo.seat3MemberFromWhere
            seat3.memberId = teamInfo.seat3MemberId
            seat3.distance = teamInfo.seat3MemberDistance
            seat3.price = teamInfo.seat3NewPrice// 预计付款
            seat3.oldPrice = teamInfo.seat3OldPrice// 原价
            seat3.payed = teamInfo.seat3Payed
            seat3.headUrl = HeadImageUrl.getUrl(teamInfo.seat3MemberId)
        } else if (teamInfo.seat3MemberId == -1) {
            seat3.role = MemberRole.Close
            seat3.roles = 3
        } else {
            seat3.role = MemberRole.Empty
            seat3.roles = 2
        }
        seat3.seatMsg = "后排右座"
        seat3.resId = R.mipmap.member_empty
        memberList!!.add(seat3)

        val seat4 = TeamMember()
        if (teamInfo.seat4MemberId > 0) {
            if (teamInfo.seat4MemberId == teamInfo.seat3MemberId || teamInfo.seat4MemberId == teamInfo.seat2MemberId || teamInfo.seat4MemberId == teamInfo.seat1MemberId) {
                seat4.name = teamInfo.seat4MemberNickName
                if (mUserId == teamInfo.seat4MemberId) {
                    seat4.opera = 1
                }
            } else {
                seat4.name = teamInfo.seat4MemberNickName
            }
            seat4.address = teamInfo.seat4MemberToWhere// 目的地
            seat4.startPoint = LatLng(teamInfo.seat4MemberFromWhereLat.toDouble(), teamInfo.seat4MemberFromWhereLon.toDouble())
            seat4.endPoint = LatLng(teamInfo.seat4MemberToWhereLat.toDouble(), teamInfo.seat4MemberToWhereLon.toDouble())
            seat4.role = MemberRole.Member
            seat4.roles = 1
            seat4.memberId = teamInfo.seat4MemberId
            seat4.fromWhere = teamInfo.seat4MemberFromWhere
            seat4.distance = teamInfo.seat4MemberDistance
            seat4.price = teamInfo.seat4NewPrice// 预计付款
            seat4.oldPrice = teamInfo.seat4OldPrice// 原价
            seat4.payed = teamInfo.seat4Payed
            seat4.headUrl = HeadImageUrl.getUrl(teamInfo.seat4MemberId)
        } else if (teamInfo.seat4MemberId == -1) {
            seat4.role = MemberRole.Close
            seat4.roles = 3
            seat4.status = 1
        } else {
            seat4.role = MemberRole.Empty
            seat4.roles = 2
        }
        seat4.seatMsg = "后排中座"
        seat4.resId = R.mipmap.member_empty
        memberList!!.add(seat4)
        // Re-rendering here resets the counters and the row visibility from the new list.
        setData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters with the same keys used in initWidget, so the bus no longer delivers to this
        // finished activity.
        RxBus.getInstance().unRegister(1219, changeFeeOb)
        RxBus.getInstance().unRegister(2001, teamInfoUpdateOb)
    }

    override fun setOnClickListener() {
        mTitleView.setLeft {
            if (isChangePrice) {
                // Result 111 with a "data" extra tells the caller a fee change happened. Without a
                // change, the screen finishes with no result set.
                setResult(111, Intent().putExtra("data", "123"))
            }
            finish()
        }
        mTitleView.setRight {
            bundle.putInt("type", 4)
            startActivity(HelpCalcActivity::class.java, bundle)
        }

        // Returns doDone's value: true consumes the editor action, and false, after a send, lets
        // the editor run its default action.
        mEdMoney.setOnEditorActionListener { _, actionId, _ -> doDone() }
        mBtnPay.setOnClickListener {
            toPay()
        }

    }

    override fun onClick(v: View) {
        v.id
    }

    /**
     * Pays the amount currently shown in mTvPayMoney, which is the user's own seat price set by
     * setData().
     */
    private fun toPay() {
        val bundle = Bundle()
        bundle.putString("nowPrice", mTvPayMoney!!.text.toString())
        bundle.putString("desc", "支付路费")
        bundle.putInt("tourType", tourType)
        bundle.putString("tourId", tourId)
        bundle.putInt("billType", 5)
        startActivity(NewPayActivity::class.java, bundle)
    }

    /**
     * Converts density-independent pixels to pixels with the display density. For example, 10dp at
     * density 2.0 gives 20px.
     */
    fun dpToPx(context: Context, valueInDp: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics)
    }

    override fun onBackPressed() {
        if (isChangePrice) {
            setResult(111, Intent().putExtra("data", "123"))
        }
        finish()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_shouqian
    }

    /**
     * initWidget and setData() use these lateinit views, so they must be bound before either runs.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        mEdMoney = findViewById(R.id.ed_money)
        mIvsHead1 = findViewById(R.id.ivs_head1)
        mIvsHead2 = findViewById(R.id.ivs_head2)
        mIvsHead3 = findViewById(R.id.ivs_head3)
        mIvsHead4 = findViewById(R.id.ivs_head4)
        mIvHead1 = findViewById(R.id.iv_head1)
        mIvHead2 = findViewById(R.id.iv_head2)
        mIvHead3 = findViewById(R.id.iv_head3)
        mTvName1 = findViewById(R.id.tv_name1)
        mTvName2 = findViewById(R.id.tv_name2)
        mTvName3 = findViewById(R.id.tv_name3)
        mTvsName1 = findViewById(R.id.tvs_name1)
        mTvsName2 = findViewById(R.id.tvs_name2)
        mTvsName3 = findViewById(R.id.tvs_name3)
        mTvsName4 = findViewById(R.id.tvs_name4)
        mTvMoney1 = findViewById(R.id.tv_money1)
        mTvMoney2 = findViewById(R.id.tv_money2)
        mTvMoney3 = findViewById(R.id.tv_money3)

        mTvsMoney1 = findViewById(R.id.tvs_money1)
        mTvsMoney2 = findViewById(R.id.tvs_money2)
        mTvsMoney3 = findViewById(R.id.tvs_money3)
        mTvsMoney4 = findViewById(R.id.tvs_money4)

        mTvPayedCount = findViewById(R.id.tv_payed_count)
        mTvNopayCount = findViewById(R.id.tv_nopay_count)
        mTvPayMoney = findViewById(R.id.tv_pay_money)
        mTvOldPrice = findViewById(R.id.tv_old_price)
        mTvAllPrice = findViewById(R.id.tv_all_price)
        mRlUser1 = findViewById(R.id.rl_user1)
        mRlUser2 = findViewById(R.id.rl_user2)
        mRlUser3 = findViewById(R.id.rl_user3)
        mRlsUser1 = findViewById(R.id.rls_user1)
        mRlsUser2 = findViewById(R.id.rls_user2)
        mRlsUser3 = findViewById(R.id.rls_user3)
        mRlsUser4 = findViewById(R.id.rls_user4)
        mRlCaptain = findViewById(R.id.rl_captain)
        mRlMember = findViewById(R.id.rl_member)

        rl = findViewById(R.id.rl)

        tvGetPrice = findViewById(R.id.tv_get_price)
        mBtnPay = findViewById(R.id.btn_pay)

        payhead = findViewById(R.id.iv_captain_head)
        tvGetMoney = findViewById(R.id.tv_money)
        tvGetAdd = findViewById(R.id.tv_addr)
        tvShow = findViewById(R.id.rl_shou)
    }

    /**
     * Handles the keyboard action on the fee box. It validates the text, formats it to two
     * decimals (for example "12.5" becomes "12.50") and sends the change. It returns true when
     * nothing was sent: empty, non-positive or unchanged input.
     */
    private fun doDone(): Boolean {
        val s = mEdMoney!!.text.trim().toString()
        if (TextUtils.isEmpty(s)) {
            Toast.makeText(this, "修改金额不能为空", Toast.LENGTH_LONG).show()
            return true
        }
        if ((s.toDoubleOrNull() ?: 0.0) <= 0) {
            Toast.makeText(this, "修改金额必须大于0", Toast.LENGTH_LONG).show()
            return true
        }
        val format = DecimalFormat("0.00").format(s.toDouble())
        finalFee = format
        Logger.e("format = $finalFee")
        // Compares against seat 1's current price, not the changeAfterPrice baseline that doDones
        // uses.
        if (finalFee == memberList!![0].price) {
            return true
        }
        // userId and tourId are read from preferences, not from the intent values stored in this
        // activity.
        val mUserId = SharedPreferencesHelper.getInt(this, "userId")
        val tourid = SharedPreferencesHelper.getString(this, "tourId")
        val fee = ChangeAllFee(mUserId, finalFee, tourid)
        // The baseline moves before sending, so the keyboard closing right after this action does
        // not make doDones send the same fee again.
        changeAfterPrice = finalFee
        // Requires a live MainActivity2 instance. The !! throws if there is none.
        MainActivity2.getInstance()!!.socketManager.changeAllFee(fee)
        return false
    }

    /**
     * Submit path for the keyboard closing. It runs the same checks as doDone but compares against
     * changeAfterPrice and also sends tourType. It does not move the baseline itself; that happens
     * when the change-fee reply succeeds.
     */
    private fun doDones() {
        val s = mEdMoney!!.text.trim().toString()
        if (TextUtils.isEmpty(s)) {
            Toast.makeText(this, "修改金额不能为空", Toast.LENGTH_LONG).show()
            return
        }
        if ((s.toDoubleOrNull() ?: 0.0) <= 0) {
            Toast.makeText(this, "修改金额必须大于0", Toast.LENGTH_LONG).show()
            return
        }
        val format = DecimalFormat("0.00").format(s.toDouble())
        finalFee = format
        Logger.e("format = $finalFee")
        if (finalFee == changeAfterPrice) {
            return
        }
        val mUserId = SharedPreferencesHelper.getInt(this, "userId")
        val tourid = SharedPreferencesHelper.getString(this, "tourId")
        val fee = ChangeAllFee(mUserId, finalFee, tourid, tourType)
        MainActivity2.getInstance()!!.socketManager.changeAllFee(fee)
    }

    /**
     * One-slot array shared by the fee box's text watcher. Assigning it replaces all filters on
     * the EditText.
     */
    private val INPUT_FILTER_ARRAY = arrayOfNulls<InputFilter>(1)
    private val DECIMAL_DIGITS = 2

    /**
     * On each non-empty text change, installs a 10-character length filter. The cap is 10
     * characters whether or not the text contains a decimal point; for example, "123456789012"
     * stops at "1234567890".
     */
    fun setPoint(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 0) {
                    val s = s.toString()
                    if (s.contains(".")) {
                        val index = s.indexOf(".")
                        INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(10)
                    } else {
                        INPUT_FILTER_ARRAY[0] = InputFilter.LengthFilter(10)
                    }
                    editText.filters = INPUT_FILTER_ARRAY

                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }
}
