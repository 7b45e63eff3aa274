/*
 * Drives the chat screen of one shared-ride team. It binds the views, sends team requests through
 * MainActivity2's socketManager, and fills the seat slots, price tip, start time and map from the
 * TeamInfo and member list that come back. Server pushes and replies arrive on RxBus observables
 * that register() obtains under numeric tags. Helper methods subscribe consumer objects to them,
 * some only once behind boolean guards, and onDestroy releases every tag. Outgoing text, image and
 * voice messages are first added to MsgDetailAdapter as local bubbles and then sent; images and
 * voice clips are uploaded on background threads, and the socket message carries only the file
 * name. User id, nickname and tourId are read from SharedPreferencesHelper at each request, and
 * setData writes the tourId back so that later requests address the same team.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.model.AMapNaviPath
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.adapter.ViewPagerAdapter
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.model.MemberRole
import com.lorsalin.takingtaxi.model.MsgDirectionEnum
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.CusLoanUtils
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.utils.FileAudioUpload
import com.lorsalin.takingtaxi.utils.FileImageUpload
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.ImageUtil
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.utils.QRCode
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.TimeUtil
import com.lorsalin.takingtaxi.view.AudioRecordTextView
import com.lorsalin.takingtaxi.view.CircleImageView
import com.lorsalin.takingtaxi.view.FilterTeamPop
import com.lorsalin.takingtaxi.view.RoundLayout
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.AddMember
import com.lorsalin.takingtaxi.vo.CloseMember
import com.lorsalin.takingtaxi.vo.FindFilterInfo
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.FindTeam
import com.lorsalin.takingtaxi.vo.NewCloseMember
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.lorsalin.takingtaxi.vo.TeamTour
import com.lorsalin.takingtaxi.vo.TextMsg
import com.lorsalin.takingtaxi.vo.VoiceMsg
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import java.io.File
import java.util.ArrayList

/**
 * Team chat screen: shows the map and chat for one tour, the team's route, start time, seats and
 * the current user's price tip. As TeamChatContract.View, it receives message batches through
 * setMsg, and it listens for socket results, delivered through RxBus under numeric tags, on the
 * Observable fields below.
 */
class NewTeamChatActivity : BaseActivity(), View.OnClickListener, TeamChatContract.View {
    /**
     * Created in initWidget. setData, setRoutePath, the marker code and the map buttons all unwrap
     * it with !!, so none of them may run before initWidget.
     */
    var presenter: TeamChatPresenter? = null

    /**
     * Assigned only in initWidget, and only when the "tourType" extra is 2, from the serialized
     * "team" extra. Reading it on any other path throws UninitializedPropertyAccessException.
     */
    private lateinit var team: TeamTour
    /**
     * Request codes for ImageUtil's gallery and camera launches, matched in onActivityResult. They
     * must stay distinct from each other and from 110, which is used for ShouqianActivity.
     */
    private val REQUEST_CODE_CAMERA = 0x103
    private val REQUEST_CODE_GALLERY = 0x104
    /**
     * Name handed to the camera launch. onActivityResult reads the photo back from the external
     * storage directory plus "/dache/" plus this name, so the two must stay in step.
     */
    private val img_name = "test_img"
    /**
     * Set to 1 by the camera button. compression copies the compressed item into uploadIv only
     * when it is 1, and nothing here resets it.
     */
    private var uploadType = 0
    /**
     * Set true when an image upload starts, and false when an image or voice upload thread ends,
     * so it is written from background threads as well as from the main thread.
     */
    private var isUploading = false
    lateinit var mTitleView: TitleView
    internal lateinit var mRlTeam: RelativeLayout

    //主布局
    private lateinit var mLlMain: LinearLayout
    private lateinit var mCvRouteGo: CardView
    /**底部布局控件**/
    private lateinit var mIvEmoji: ImageView
    private lateinit var mRouteGoImage: ImageView
    private lateinit var mRlBottom: RelativeLayout
    private lateinit var mEmojiLayout: RelativeLayout
    //消息列表
    private lateinit var mMsgList: RecyclerView
    /**
     * Null until setData sets it to whether seat 1 holds the current user. operatorMember unwraps
     * it with !!, so seat taps require setData to have run.
     */
    private var mIsHead: Boolean? = null
    private lateinit var mMessageEdit: EditText
    private lateinit var mTvSend: TextView
    private var uploadIv: CusloanUploadImageItem? = null
    lateinit var mMapView: CPMapView
    private lateinit var mCaptainFlag1: TextView
    private lateinit var mIvHead2: ImageView

    private lateinit var mTvName2: TextView

    private lateinit var mTvStart: TextView
    private lateinit var time_text: TextView
    /**路线信息**/
    private lateinit var mCvRoute: CardView
    private lateinit var mIvMoney: ImageView
    private lateinit var mIvQrcode: ImageView
    private lateinit var mIvVoice: ImageView
    private lateinit var mTvSendVoice: AudioRecordTextView
    private lateinit var mRlMap: RoundLayout
    /**
     * Holds -1 until setData copies teamInfo.tourType. The payment and member-detail screens
     * receive this value, while socket requests use tourType, which comes from the intent.
     */
    private var mTourType = -1

    private lateinit var mRouteImage: ImageView
    private lateinit var mTvPriceTip: TextView
    private lateinit var mTvPriceTip1: TextView
    private lateinit var mTvTeam: TextView
    /**
     * Set from teamInfo.tourId in setData and passed to the payment and member-detail screens;
     * operatorMember unwraps it with !!.
     */
    private var mTourId: String? = null
    private lateinit var mIvTake: ImageView
    private lateinit var mTvAddr: TextView
    /**队伍信息**/
    private lateinit var mTvSeat: TextView
    private lateinit var mIvCaptainHead: ImageView
    private lateinit var mTvName1: TextView
    private lateinit var mTvPrice: TextView
    private lateinit var mVpContains: ViewPager
    /**
     * Pager pages in order: a blank page, one GridView per emoji list, then another blank page.
     * pointViews holds one dot per page in the same order, so index i of both lists describes the
     * same page.
     */
    private var pageViews: ArrayList<View>? = null
    private var emojis: List<List<ChatEmoji>>? = null
    /**
     * faceAdapters[k] is built from emojis[k] and backs grid page k+1. TCOnItemClickListener
     * indexes it with current, which is kept one below the pager position.
     */
    private var faceAdapters: MutableList<FaceAdapter>? = null
    private var pointViews: ArrayList<ImageView>? = null
    private lateinit var pointLayout: LinearLayout
    private var mAdapter: MsgDetailAdapter? = null
    /**
     * Per-seat lists rebuilt in setData. mDistance and mFopList hold four entries for seats 1 to
     * 4, while mIsPayed, mNewPriceList and mOldPriceList hold three for seats 2 to 4, so the same
     * index means different seats across them.
     */
    private lateinit var mDistance: List<Int>
    private lateinit var mOldPriceList: List<String?>
    private lateinit var mNewPriceList: List<String?>
    private lateinit var mTvPoint1: TextView
    private lateinit var mTvPoint2: TextView
    private lateinit var mTvPoint3: TextView
    private lateinit var mTvPoint4: TextView
    private lateinit var mTvName3: TextView
    private lateinit var mTvName4: TextView
    private lateinit var mIvHead3: ImageView
    private lateinit var mIvHead4: ImageView
    private lateinit var mCaptainFlag2: TextView
    private lateinit var mCaptainFlag3: TextView
    private lateinit var mCaptainFlag4: TextView
    private lateinit var mIsPayed: List<Int>
    /**
     * Avatar URLs of the three other seat slots, set in setMember. An empty string marks a closed
     * or empty seat, and onResume reloads only the non-empty ones.
     */
    private var head4Url = ""
    private var head3Url = ""
    private var head2Url = ""
    private lateinit var mFopList: List<Int>
    //标签显示
    lateinit var tvtip: TextView
    internal lateinit var mFilterTeamPop: FilterTeamPop
    private var aMap: AMap? = null
    private var cpMapClient: CPMapClient? = null
    private lateinit var mIvHeadZhan4: ImageView
    private lateinit var mIvHeadZhan2: ImageView
    private lateinit var mIvHeadZhan3: ImageView
    /**
     * The first entry left after setMember removes the user's own entry; it is shown in slot 2.
     * onResume checks its role so that a captain avatar in that slot is not reloaded from
     * head2Url.
     */
    var member1: TeamMember = TeamMember()

    /**
     * 用来区分马上搭和预约搭
     * Team type sent with each chat message. It defaults to 0.
     */
    var tourType: Int = 0
    /**
     * Copy of the latest list given to setMember. It is passed to ShouqianActivity and searched by
     * showSelectDialog for the payer's avatar. It starts empty, not null.
     */
    private var memberList: ArrayList<TeamMember>? = ArrayList()
    /**
     * Together with isShowRoute it encodes the map panel state driven by mCvRoute and mCvRouteGo.
     * false means hidden; true with isShowRoute true means start markers; true with isShowRoute
     * false means the driving route.
     */
    var isShowMap = false
    /**
     * Starts true and is set false once the user confirms cancelling their own seat in
     * showDeleteMemberDialog.
     */
    var isDelete = true

    /**
     * Shared by showExitDialog and showQrcodeDialog. Each call builds a new Dialog and overwrites
     * the reference, so only the latest dialog is reachable through this field.
     */
    private lateinit var dialog: Dialog
    /**
     * Rounded avatars for seats 1 to 4, assigned by the thread started in setData once all four
     * downloads end; entries may be null. showMapStartPoint(data) and showMapEndPoint check
     * isInitialized first because that thread may still be running.
     */
    private lateinit var mBitmapHeader: List<Bitmap?>
    /**
     * Read by getPlace and by the marker builders, so it must be assigned before they run.
     * setData's parameter of the same name shadows this field and does not assign it.
     */
    lateinit var teamInfo: TeamInfo
    /**
     * Index into faceAdapters of the emoji page in view. It equals the pager position minus 1,
     * since page 0 is blank, and initData starts it at 0 with the pager on page 1.
     */
    private var current = 0
    private var fromType = 0
    /**
     * Set true in setMember when the current user is first in the member list. When it is false,
     * the payment screen gets payType 1.
     */
    private var isCaptain = false
    /**
     * Read from the "isScan" extra. When it is true, the first title button is hidden, and
     * getTeam, getOldTeam and goOutTeam send team type 1 instead of tourType.
     */
    private var isScan = false
    //输入法的切换监听
    private var isShow = false
    /**
     * Toggled by the emoji button. It holds the panel's state before the click, so the panel is
     * shown when it is false.
     */
    private var isShowEmoji = false
    /**
     * Toggled by the voice button; true shows the hold-to-record view in place of the text field.
     */
    private var isShowSpeak = false
    private var maxDistance = 0
    private var permissionInfo: String? = null
    /**
     * Search parameters read from the intent in initWidget when no tourId is stored. getTeam
     * unwraps startPoint and endPoint with !!, so both must be non-null by then.
     */
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    private var end = ""
    private var mGoOutTime: String? = null
    private var mCity = ""
    private var latLongList = ArrayList<LatLong>()
    /**
     * setData appends one entry per seat whose destination latitude is non-empty; nothing here
     * clears it.
     */
    private var latLongMeberList = ArrayList<LatLong>()
    private var start: String? = null
    var tourId: String? = null
    //座位号成员信息
    var memberIdList: List<Int> = ArrayList()
    var memberNameList: List<String?> = ArrayList()
    /**
     * Starts true; isShowMap describes how the two flags together select the map panel content.
     */
    private var isShowRoute = true
    /**
     * Read by the second title button to choose between sending a close-seat request and an
     * open-seat request.
     */
    var seatOpen = true

    /**
     * Each observable comes from RxBus.register in register() and is released under the same tag
     * in onDestroy. They are lateinit, so register() must run before any method that subscribes to
     * one.
     */
    private lateinit var addMemberOb: Observable<Any>
    private lateinit var changeFeeOb: Observable<Any>
    private lateinit var closeMemberOb: Observable<Any>
    private lateinit var deleteMemberOb: Observable<Any>
    private lateinit var deleteOb: Observable<Any>
    private lateinit var dissolveTeamOb: Observable<Any>
    private lateinit var filterInfoOb: Observable<Any>
    private lateinit var goOutTeamOb: Observable<Any>
    private lateinit var imageMsgOb: Observable<Any>
    private lateinit var offlineMsgOb: Observable<Any>
    private lateinit var oldTeamInfoOb: Observable<Any>
    private lateinit var openMemberOb: Observable<Any>
    private lateinit var payMoneyOb: Observable<Any>
    private lateinit var providerInfoOb: Observable<Any>
    private lateinit var resultOb: Observable<Any>
    private lateinit var setFilterInfoOb: Observable<Any>
    private lateinit var teamInfoOb: Observable<Any>
    private lateinit var teamInfoUpdateOb: Observable<Any>
    private lateinit var teamStartOb: Observable<Any>
    private lateinit var textMsgOb: Observable<Any>
    private lateinit var voiceMsgOb: Observable<Any>
    /**
     * Guard flags for the three subscriptions that can be requested more than once. Without them,
     * each getFilter, deleteMember or getOldTeam call would add another consumer to the same
     * observable.
     */
    private var filterResultSubscribed = false
    private var deleteMemberResultSubscribed = false
    private var oldTeamInfoSubscribed = false

    /**
     * Uses the same create-or-append pattern as the send paths. The first batch creates the
     * adapter with stackFromEnd, so a short list sits at the bottom, and jumps to the last item;
     * later batches are appended to the existing adapter and smooth-scrolled to.
     */
    override fun setMsg(messages: List<IMMessage>) {
        if (null == mAdapter) {
            mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, messages)
            //设置消息从底部开始显示
            val linearLayoutManager = LinearLayoutManager(this@NewTeamChatActivity)
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(messages.size - 1)
        } else {
            mAdapter!!.addAllLast(messages)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * Asks the server for the user's filter settings and shows a progress dialog; the reply comes
     * back on filterInfoOb.
     */
    private fun getFilter() {

        //请求筛选信息
        val info = SharedPreferencesHelper.getInt(this, "userId")
        val findFilterInfo = FindFilterInfo(info)
        // Subscribed before the request goes out, so a fast reply on filterInfoOb is not missed.
        getFilterResult()
        // getInstance() is unwrapped with !!, so this throws if MainActivity2 is gone. Among the
        // request senders, only getOldTeam handles that case.
        MainActivity2.getInstance()!!.socketManager.findFilterInfo(
                findFilterInfo)
        showProgressDialog("", true)
    }

    private fun getFilterResult() {
        // Subscribes only once, so each emitted result reaches a single GetFilterResultConsumer.
        if (filterResultSubscribed) return
        filterResultSubscribed = true
        filterInfoOb.subscribe(GetFilterResultConsumer(this))
    }

    private fun dissolveTeamResult() {
        // Unlike getFilterResult, every call adds a new
        // DissolveTeamResultConsumer to dissolveTeamOb.
        dissolveTeamOb.subscribe(DissolveTeamResultConsumer(this))
    }

    /**
     * 设置成员座位信息

     * @param members 成员列表
     */
    override fun setMember(members: List<TeamMember>) {
        // Fills the user's own card from their entry, and the three other slots from the rest of
        // the list in order. The loop finds the user's index; index 0 makes the user captain.
        // After that entry is removed, newMembers[0], [1] and [2] feed slots 2, 3 and 4, so the
        // list needs at least four entries. For example, with the user at index 2 of four entries,
        // the slots get original indices 0, 1 and 3.
        val newMembers = ArrayList<TeamMember>()
        // Replaced rather than merged, so it always mirrors the latest list from the server.
        memberList = ArrayList()
        memberList!!.addAll(members)
        newMembers.addAll(members)
        val userInfo = AuthManager.instance.userInfo
        var i = 0
        val size = members.size
        while (i < size) {
            val member = members[i]
            if (userInfo!!.userId == member.memberId) {
                Glide.with(this@NewTeamChatActivity).load(member.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvCaptainHead)
                mTvSeat.text = member.seatMsg
                mTvName1.text = member.name
                mTvAddr.text = "目的地：" + member.address
                mTvPrice.text = "¥" + member.price
                Logger.e("i == $i")
                // Being first in the list is what makes the user captain. Only then are the
                // seat-toggle title button and the collect-money icon shown; non-captains get the
                // pay icon.
                if (i == 0) {
                    mCaptainFlag1.visibility = View.VISIBLE//是队长
                    mTitleView.setRightImg2Visibility(View.VISIBLE)
                    mIvMoney.setImageResource(R.mipmap.team_shouqian_bg)
                    mTvPoint1.setBackgroundResource(R.drawable.shape_point_orange)
                    isCaptain = true
                } else {
                    mCaptainFlag1.visibility = View.GONE//不是队长
                    mTitleView.setRightImg2Visibility(View.GONE)
                    mIvMoney.setImageResource(R.mipmap.team_pay_bg)
                    //按座位信息设置背景
                    if (member.seatMsg.contains("左")) {
                        mTvPoint1.setBackgroundResource(R.drawable.shape_point_yellow)
                    } else if (member.seatMsg.contains("右")) {
                        mTvPoint1.setBackgroundResource(R.drawable.shape_point_blue)
                    } else if (member.seatMsg.contains("中")) {
                        mTvPoint1.setBackgroundResource(R.drawable.shape_point_4)
                    }
                }
                break
            }
            i++
        }
        // current user not in the list: drop the first entry instead
        if (i >= size) {
            i = 0
        }
        // On an empty list, this removeAt(0) throws IndexOutOfBoundsException before the
        // members.size check below is reached.
        newMembers.removeAt(i)

        if (members.size > 0) {
            member1 = newMembers[0]
            // Slot 2 starts with the add icon each time. A captain who is not the user gets an
            // avatar, name and flag here; for Member, Close and Empty roles, the branches below
            // overwrite the avatar and name.
            mIvHead2.setImageResource(R.mipmap.team_add_bg)
            if (member1.role === MemberRole.Captain && member1.memberId != userInfo!!.userId) {
                Glide.with(this@NewTeamChatActivity).load(member1.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead2)
                mTvName2.text = member1.name
                mCaptainFlag2.visibility = View.VISIBLE
                mTvPoint2.setBackgroundResource(R.drawable.shape_point_orange)
            } else {
                mCaptainFlag2.visibility = View.INVISIBLE
            }
            if (member1.role === MemberRole.Member) {
                head2Url = member1.headUrl
                Glide.with(this@NewTeamChatActivity).load(member1.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead2)
                mTvName2.text = member1.name
                // Slot 2 shows the occupied marker only when it belongs to the current user.
                if (userInfo!!.userId == member1.memberId) {
                    mIvHeadZhan2.visibility = View.VISIBLE
                } else {
                    mIvHeadZhan2.visibility = View.GONE
                }
                if (member1.seatMsg.contains("左")) {
                    mTvPoint2.setBackgroundResource(R.drawable.shape_point_yellow)
                } else if (member1.seatMsg.contains("右")) {
                    mTvPoint2.setBackgroundResource(R.drawable.shape_point_blue)
                } else if (member1.seatMsg.contains("中")) {
                    mTvPoint2.setBackgroundResource(R.drawable.shape_point_4)
                }
            } else if (member1.role === MemberRole.Close) {
                // Closed and empty seats clear the stored URL, so onResume does not reload an
                // avatar over the closed or add icon.
                head2Url = ""
                mIvHeadZhan2.visibility = View.INVISIBLE
                mIvHead2.setImageResource(R.mipmap.member_close)
                mTvName2.text = ""

            } else if (member1.role === MemberRole.Empty) {
                mIvHeadZhan2.visibility = View.INVISIBLE
                mIvHead2.setImageResource(R.mipmap.team_add_bg)
                mTvName2.text = ""
                head2Url = ""
            }

            val member2 = newMembers[1]
            mIvHead3.setImageResource(R.mipmap.team_add_bg)
            if (member2.role === MemberRole.Member) {
                head3Url = member2.headUrl
                Glide.with(this@NewTeamChatActivity).load(member2.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead3)
                // The occupied marker shows when this slot's member is the user, or has the same
                // id as a member already shown in an earlier slot, meaning one member holds
                // several seats. Slot 4 below also compares against slot 3.
                if (userInfo!!.userId == member2.memberId || member1.memberId == member2.memberId) {
                    mIvHeadZhan3.visibility = View.VISIBLE
                } else {
                    mIvHeadZhan3.visibility = View.GONE
                }
                mTvName3.text = member2.name
                if (member2.seatMsg.contains("左")) {
                    mTvPoint3.setBackgroundResource(R.drawable.shape_point_yellow)
                } else if (member2.seatMsg.contains("右")) {
                    mTvPoint3.setBackgroundResource(R.drawable.shape_point_blue)
                } else if (member2.seatMsg.contains("中")) {
                    mTvPoint3.setBackgroundResource(R.drawable.shape_point_4)
                }

            } else if (member2.role === MemberRole.Close) {
                head3Url = ""
                mIvHead3.setImageResource(R.mipmap.member_close)
                mIvHeadZhan3.visibility = View.INVISIBLE
                mTvName3.text = ""

            } else if (member2.role === MemberRole.Empty) {
                head3Url = ""
                mIvHead3.setImageResource(R.mipmap.team_add_bg)
                mIvHeadZhan3.visibility = View.INVISIBLE
                mTvName3.text = ""

            }


            val member3 = newMembers[2]
            mIvHead4.setImageResource(R.mipmap.team_add_bg)
            if (member3.role === MemberRole.Member) {
                head4Url = member3.headUrl
                Glide.with(this@NewTeamChatActivity).load(member3.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead4)
                if (userInfo!!.userId == member3.memberId || member1.memberId == member3.memberId || member2.memberId == member3.memberId) {
                    mIvHeadZhan4.visibility = View.VISIBLE
                } else {
                    mIvHeadZhan4.visibility = View.GONE
                }
                mTvName4.text = member3.name
                if (member3.seatMsg.contains("左")) {
                    mTvPoint4.setBackgroundResource(R.drawable.shape_point_yellow)
                } else if (member3.seatMsg.contains("右")) {
                    mTvPoint4.setBackgroundResource(R.drawable.shape_point_blue)
                } else if (member3.seatMsg.contains("中")) {
                    mTvPoint4.setBackgroundResource(R.drawable.shape_point_4)
                }

            } else if (member3.role === MemberRole.Close) {
                mIvHead4.setImageResource(R.mipmap.member_close)
                mIvHeadZhan4.visibility = View.INVISIBLE
                mTvName4.text = ""
                head4Url = ""

            } else if (member3.role === MemberRole.Empty) {
                mIvHead4.setImageResource(R.mipmap.team_add_bg)
                mIvHeadZhan4.visibility = View.INVISIBLE
                mTvName4.text = ""

                head4Url = ""
            }

            // The listeners capture this call's members and are replaced on each setMember, so
            // taps always act on the latest list.
            mIvHead2.setOnClickListener {
                operatorMember(member1, getSeatId(member1))
            }
            mIvHead3.setOnClickListener {
                operatorMember(member2, getSeatId(member2))
            }
            mIvHead4.setOnClickListener {
                operatorMember(member3, getSeatId(member3))
            }
            // Opens ShouqianActivity with request code 110 and the full member list.
            // onActivityResult reloads the team through getOldTeam when that screen returns any
            // data.
            mIvMoney.setOnClickListener {
                val intent = Intent()
                intent.setClass(this@NewTeamChatActivity, ShouqianActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("tourType", mTourType)
                bundle.putString("tourId", mTourId)
                bundle.putParcelableArrayList("memberlist",memberList)
                intent.putExtras(bundle)
                if (!isCaptain) {
                    intent.putExtra("payType", 1)
                }
                startActivityForResult(intent, 110)
            }
        }

    }

    /**
     * 座位描述含“左”“右”“中”时分别对应座位号2、3、4，否则为0
     */
    fun getSeatId(member: TeamMember): Int {
        // The checks run in order, so a text containing both "左" and "右" yields 2. The seat ids
        // returned here match the cases in getPlace.
        var seatId = 0
        if (member.seatMsg.contains("左")){
            seatId = 2
        }else if (member.seatMsg.contains("右")){
            seatId = 3
        }else if (member.seatMsg.contains("中")){
            seatId = 4
        }
        return seatId
    }

    /**
     * Maps a seat id from getSeatId to that seat's destination in teamInfo. 0 gives seat 1's
     * destination and 2 to 4 give seats 2 to 4; 1 or any other value gives null.
     */
    fun getPlace(seat: Int): String? {
        var place: String? = null
        if (seat == 0){
            place =  teamInfo.seat1MemberToWhere
        }else if (seat == 2){
            place = teamInfo.seat2MemberToWhere
        }else if (seat == 3){
            place = teamInfo.seat3MemberToWhere
        }else if (seat == 4){
            place = teamInfo.seat4MemberToWhere
        }
        return place
    }

    /**
     * Routes a tap on a seat slot. The user's own Member seat offers to cancel it; another member,
     * or the captain, opens NewMemberDetailActivity with the seat id and destination; an Empty
     * seat offers to take it; a Close seat does nothing.
     */
    fun operatorMember(member: TeamMember, seatId: Int) {
        val userId =AuthManager.instance.getUserInfo().userId
        val place = getPlace(seatId)
        if (member.role==MemberRole.Member){
            if (member.role==MemberRole.Member&&member.memberId==userId){
                showDeleteMemberDialog(seatId)
            }else{
                val args = Bundle()
                args.putInt("sameWayUserId", member.memberId)
                args.putBoolean("isHead", mIsHead!!)
                args.putString("tourId", mTourId!!)
                args.putInt("tourType",mTourType)
                args.putString("place",place)
                args.putInt("seatId",seatId)
                startActivity(NewMemberDetailActivity::class.java, args)
            }
        }else if (member.role == MemberRole.Empty){
            showNewMemberDialog(seatId)
        }else if (member.role == MemberRole.Captain){
            val args = Bundle()
            args.putInt("sameWayUserId", member.memberId)
            args.putBoolean("isHead", mIsHead!!)
            args.putString("tourId", mTourId!!)
            args.putInt("tourType",mTourType)
            args.putString("place",place)
            args.putInt("seatId",seatId)
            startActivity(NewMemberDetailActivity::class.java, args)
        }

    }

    /**
     * Stores the "share" flag before leaving for the camera; the photo comes back in
     * onActivityResult under REQUEST_CODE_CAMERA.
     */
    override fun startCamera() {
        SharedPreferencesUtils.setParam(this,"share",true)
        ImageUtil.selectPicFromCamera(this, img_name, REQUEST_CODE_CAMERA)
    }

    /**
     * Works like startCamera but for the gallery; the chosen image comes back under
     * REQUEST_CODE_GALLERY.
     */
    override fun selectPhoto() {
        SharedPreferencesUtils.setParam(this,"share",true)
        ImageUtil.selectPicFromLocal(this, REQUEST_CODE_GALLERY)
    }

    /**
     * Clears all markers and lines, then draws every step coordinate of the path as one green 14
     * px polyline. It adds the presenter's waypoint markers and animates the camera to bounds with
     * 80 px padding. A null path throws at the !!, and an empty one throws at latLngs[0].
     */
    override fun setRoutePath(path: AMapNaviPath?) {
        aMap!!.clear()
        val steps = path!!.steps
        val latLngs = mutableListOf<LatLng>()

        steps.forEach {
            it.coords.forEach {
                latLngs.add(LatLng(it.latitude,it.longitude))
            }
        }
        val polylineOptions = PolylineOptions()
        polylineOptions.addAll(latLngs)
        polylineOptions.color(Color.parseColor("#15D075")) //设置折线的颜色
        polylineOptions.width(14f)

        aMap!!.addPolyline(polylineOptions)
        val points = presenter!!.mapWayList

        showMapEndPoint(points)
        // The bounds are built only from the first and the last route coordinate.
        val builder = LatLngBounds.builder()

        builder.include(latLngs[0])
        builder.include(latLngs[latLngs.size-1])

        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80))

    }

    /**
     * 删除成员
     */
    private fun showDeleteMemberDialog(seatId: Int) {
        // Confirms cancelling the user's own seat. On confirm it sends the delete request for the
        // given seat id, sets isDelete to false and closes. The cancel button gets a
        // ShowSelectDialogClickListener bound to this dialog.
        val mDialog: Dialog
        mDialog = Dialog(this@NewTeamChatActivity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // ColorDrawable(0) is fully transparent, the same as the Color.TRANSPARENT used by the
        // other dialogs.
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view =
            View.inflate(this@NewTeamChatActivity, R.layout.dialog_to_pay_flag, null) as LinearLayout
        mDialog.setContentView(view)
        val tv_content = view.findViewById<TextView>(R.id.tv_content)
        val btn_sure = view.findViewById<Button>(R.id.btn_sure)
        val btn_cancel = view.findViewById<Button>(R.id.btn_cancel)
        tv_content.text = "您是否要取消占座？"
        tv_content.textSize = 18f
        tv_content.gravity = Gravity.CENTER

        btn_sure.text = "确定"

        btn_cancel.setOnClickListener(ShowSelectDialogClickListener(mDialog))
        btn_sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deleteMember(seatId)
                isDelete = false
                mDialog.dismiss()

            }
        })
        mDialog.show()
    }


    /**
     * Called from onCreate right after super.onCreate, so resultOb must already have been assigned
     * by register(), which initWidget calls. initWidget therefore has to run inside
     * super.onCreate.
     */
    private fun paySuccess(){
        resultOb.subscribe(PaySuccessConsumer(this))
    }

    /**
     * Builds a CloseMember from the stored userId and tourId, the seat id and tourType. The reply
     * is handled by the single consumer that deleteMemberResult attaches.
     */
    private fun deleteMember(seatId: Int) {
        val userId = SharedPreferencesHelper.getInt(this, "userId");
        val tourId = SharedPreferencesHelper.getString(this, "tourId");
        val member = CloseMember(userId, tourId, seatId,tourType)
        // The listener is attached before the delete request is sent, so the reply is not missed.
        deleteMemberResult()
        MainActivity2.getInstance()!!.socketManager.deleteMember(member)
    }

    /**
     * 撤销成员回调
     */
    private fun deleteMemberResult() {
        // The flag keeps repeated deletions from stacking consumers on deleteMemberOb.
        if (deleteMemberResultSubscribed) return
        deleteMemberResultSubscribed = true
        deleteMemberOb
            .subscribe(DeleteMemberResultConsumer(this))
    }

    /**
     * 新版封闭成员
     */
    private fun closeMember() {
        // Sends the close-seat request for the stored team; the reply reaches closeMemberOb, which
        // result() subscribes to once.
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val member = NewCloseMember(userId, tourId,tourType)
        MainActivity2.getInstance()!!.socketManager.newCloseMember(member)
    }

    /**
     * 新版开启成员
     */
    private fun openMember() {
        // Same as closeMember but sends the open request. Both build a NewCloseMember, so only the
        // socket method called tells the two actions apart.
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val member = NewCloseMember(userId, tourId,tourType)
        MainActivity2.getInstance()!!.socketManager.newOpenMember(member)
    }

    /**
     * 封闭成员回调
     */
    private fun closeMemberResult() {
        // Subscribed once from result(), with no guard.
        closeMemberOb
            .subscribe(CloseMemberResultConsumer(this))
    }

    /**
     * 开启成员回调
     */
    private fun openMemberResult() {
        openMemberOb
            .subscribe(OpenMemberResultConsumer(this))
    }

    /**
     * 新增成员
     */
    private fun newMember(position: Int) {
        // position is the seat id from getSeatId, passed on by showNewMemberDialog; the reply
        // arrives on addMemberOb.
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val newMember = AddMember(userId, tourId, position,tourType)
        MainActivity2.getInstance()!!.socketManager.addMember(newMember)
    }

    /**
     * 新版新增成员回调
     */
    private fun addMemberResult() {
        addMemberOb
            .subscribe(AddMemberResultConsumer(this))
    }

    /**
     * Does not call super, so back never finishes the activity directly; it only shows the
     * leave-team dialog.
     */
    override fun onBackPressed() {
        showGoOutDialog()
    }

    /**
     * Performs the same two steps as onCreate: the map view creates its state, and its AMap is
     * cached in aMap.
     */
    override fun initMap(savedInstanceState: Bundle?){
        mMapView.onCreate(savedInstanceState)// 此方法必须重写
        aMap = mMapView.map

    }

    /**
     * mMapView is used right after super.onCreate, so the views must be bound by then. Its child
     * views are removed before the map view's own onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mMapView.removeAllViews()
        mMapView.onCreate(savedInstanceState)// 此方法必须重写
        aMap = mMapView.map
        paySuccess()
    }

    /**
     * On every resume, asks the server for offline messages and reloads the other seats' avatars
     * with Glide's disk cache turned off.
     */
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        requestOfflineMsg()

        // Slot 2 is skipped when member1 is the captain, because setMember loads the captain's
        // avatar without storing head2Url.
        if (member1.role != MemberRole.Captain&&!TextUtils.isEmpty(head2Url)){
            Glide.with(this)
                .load(head2Url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.team_add_bg)
                .into(mIvHead2)
        }
        if (!TextUtils.isEmpty(head3Url)){
            Glide.with(this)
                .load(head3Url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.team_add_bg)
                .into(mIvHead3)
        }
        if (!TextUtils.isEmpty(head4Url)){
            Glide.with(this)
                .load(head4Url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.team_add_bg)
                .into(mIvHead4)
        }
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    /**
     * The map view saves its own state into the same bundle that onCreate later passes to
     * mMapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    /**
     * Runs setup in an order the code depends on. It reads the type extras, sets the title
     * buttons, attaches keyboard handling, creates the presenter, and builds the emoji pages
     * before their dots, since initPoint counts pageViews. It then registers every RxBus
     * observable, sends the first team request with its reply already subscribed, and only then
     * subscribes the push handlers in result().
     */
    override fun initWidget() {
        super.initWidget()
        tourType = intent.getIntExtra("tourType", 0)
        fromType = intent.getIntExtra("type", 0)

        // For tourType 2, the seat ids and nicknames come from the serialized TeamTour extra, and
        // the filter button image is not set.
        if (tourType != 2) {
            mTitleView.setRightImg(R.mipmap.team_filter_bg)
        } else {
            team = intent.getSerializableExtra("team") as TeamTour
            memberIdList = listOf(team.seat1MemberId, team.seat2MemberId, team.seat3MemberId, team.seat4MemberId)
            memberNameList = listOf(team.seat1MemberNickName, team.seat2MemberNickName,
                    team.seat3MemberNickName, team.seat4MemberNickName)
        }
        mTitleView.setRightImg2(R.mipmap.seat_no_bg)
        controlKeyboardLayout(mLlMain, mRlBottom)
        presenter = TeamChatPresenter(this)
        emojis = FaceConversionUtil.getInstace()!!.emojiLists
        initViewPager()
        initPoint()
        initData()
        register()
        // With no stored tourId, the search parameters come from the intent and a new team is
        // searched for with FindTeam. With a stored tourId, that team is requested again with
        // FindOldTeam.
        if (TextUtils.isEmpty(SharedPreferencesHelper.getString(this, "tourId"))) {
            isScan = intent.extras.getBoolean("isScan")
            if (isScan) mTitleView.rightImg.visibility = View.GONE
            if (intent.extras != null) {
                startPoint = intent.extras.getParcelable<LatLng>("startPoint")
                endPoint = intent.extras.getParcelable<LatLng>("endPoint")
                start = intent.extras.getString("start")
                tourId = intent.extras.getString("tourId")
                end = intent.extras.getString("end")
                mCity = intent.extras.getString("city")
                mGoOutTime = intent.extras.getString("goOutTime")
                maxDistance = intent.extras.getInt("maxDistance")
                intent.extras.getString("time")
            } else {
                startPoint = intent.getParcelableExtra("startPoint")
                endPoint = intent.getParcelableExtra("endPoint")
                start = intent.getStringExtra("start")
                tourId = intent.getStringExtra("tourId")
                end = intent.getStringExtra("end")
                mCity = intent.getStringExtra("city")
                mGoOutTime = intent.getStringExtra("goOutTime")
                maxDistance = intent.getIntExtra("maxDistance", 0)
                intent.getStringExtra("time")
            }
            // teamInfoResults subscribes before getTeam sends, so the first team reply already has
            // a consumer.
            teamInfoResults()
            getTeam()
        } else {
            getOldTeam()
        }
        result()
        setListener()
    }

    /**
     * Each tag released here pairs with one register call. Tag 1206 is registered twice, for
     * deleteMemberOb and for deleteOb, and both are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
        RxBus.getInstance().unRegister(1089, resultOb)
        RxBus.getInstance().unRegister(1201, teamInfoOb)
        RxBus.getInstance().unRegister(1202, oldTeamInfoOb)
        RxBus.getInstance().unRegister(2001, teamInfoUpdateOb)
        RxBus.getInstance().unRegister(1211, teamStartOb)
        RxBus.getInstance().unRegister(1204, filterInfoOb)
        RxBus.getInstance().unRegister(1203, setFilterInfoOb)
        RxBus.getInstance().unRegister(1210, goOutTeamOb)
        RxBus.getInstance().unRegister(1207, closeMemberOb)
        RxBus.getInstance().unRegister(1208, openMemberOb)
        RxBus.getInstance().unRegister(1206, deleteMemberOb)
        RxBus.getInstance().unRegister(3004, textMsgOb)
        RxBus.getInstance().unRegister(3005, imageMsgOb)
        RxBus.getInstance().unRegister(3006, voiceMsgOb)
        RxBus.getInstance().unRegister(3007, offlineMsgOb)
        RxBus.getInstance().unRegister(2003, dissolveTeamOb)
        RxBus.getInstance().unRegister(1209, addMemberOb)
        RxBus.getInstance().unRegister(2002, payMoneyOb)
        RxBus.getInstance().unRegister(1206, deleteOb)
        RxBus.getInstance().unRegister(1219, changeFeeOb)
        hideKeyboard()
        if (cpMapClient != null) {
            cpMapClient!!.stop()
        }
    }

    //弹出退出提示弹框
    private fun showExitDialog() {
        // Builds an untitled dialog with a transparent background over a dimmed window; confirming
        // sends the leave-team request before the dialog closes.
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this, R.layout.dialog_is_exit, null) as LinearLayout
        dialog.setContentView(root)
        val btnCancel = root.findViewById<View>(R.id.btn_cancel) as Button
        val btnSure = root.findViewById<View>(R.id.btn_sure) as Button
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        btnSure.setOnClickListener {
            goOutTeam()
            dialog.dismiss()
        }
        dialog.show()
    }

    //退出队伍
    private fun goOutTeamResult() {
        // Subscribed once from result(); the leave reply is handled only by
        // GoOutTeamResultConsumer.
        goOutTeamOb.subscribe(GoOutTeamResultConsumer(this))
    }

    /**
     * A team joined by scan is always addressed with type 1, as in getTeam and getOldTeam. A
     * progress dialog is shown once the request is sent.
     */
    private fun goOutTeam() {
        //发送退出队伍请求
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        var type = if (isScan) 1 else tourType
        val team = FindOldTeam(userId, tourId, type)
        MainActivity2.getInstance()!!.socketManager.goOutTeam(team)
        showProgressDialog("", true)
    }

    /**
     * Must run before any subscribe helper, because every observable field is lateinit. initWidget
     * calls it after the pager setup and before the first request; the order of the lines within
     * it does not matter.
     */
    private fun register() {
        resultOb = RxBus.getInstance().register(1089)
        teamInfoOb = RxBus.getInstance().register(1201)
        oldTeamInfoOb = RxBus.getInstance().register(1202)
        teamInfoUpdateOb = RxBus.getInstance().register(2001)
        teamStartOb = RxBus.getInstance().register(1211)
        filterInfoOb = RxBus.getInstance().register(1204)
        setFilterInfoOb = RxBus.getInstance().register(1203)
        goOutTeamOb = RxBus.getInstance().register(1210)
        closeMemberOb = RxBus.getInstance().register(1207)
        openMemberOb = RxBus.getInstance().register(1208)
        deleteMemberOb = RxBus.getInstance().register(1206)
        textMsgOb = RxBus.getInstance().register(3004)
        imageMsgOb = RxBus.getInstance().register(3005)
        voiceMsgOb = RxBus.getInstance().register(3006)
        offlineMsgOb = RxBus.getInstance().register(3007)
        dissolveTeamOb = RxBus.getInstance().register(2003)
        addMemberOb = RxBus.getInstance().register(1209)
        payMoneyOb = RxBus.getInstance().register(2002)
        deleteOb = RxBus.getInstance().register(1206)
        changeFeeOb = RxBus.getInstance().register(1219)
    }

    /**
     * Requests the stored team again, both from initWidget and after the payment screen returns
     * data. If MainActivity2 no longer exists, it starts MainActivity2 and finishes instead of
     * sending.
     */
    fun getOldTeam() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val type = if (isScan) 1 else tourType
        val team = FindOldTeam(userId, tourId, type)
        MainActivity2.getInstance()?.let {
            // The consumer is attached before findOldTeam is sent. oldTeamInfoResults ignores
            // repeat calls, so reloads reuse the first subscription.
            oldTeamInfoResults()
            it.socketManager.findOldTeam(team)
            showProgressDialog("", true)
        } ?: run {
            startActivity(MainActivity2::class.java)
            finish()
        }
    }


    @SuppressLint("CheckResult")
    private fun oldTeamInfoResults() {
        // The result is handled only through this subscription, which is made once, before
        // findOldTeam is first sent.
        if (oldTeamInfoSubscribed) return
        oldTeamInfoSubscribed = true
        oldTeamInfoOb.subscribe(OldTeamInfoResultsConsumer(this))
    }

    /**
     * Sends FindTeam with the stored user id and nickname plus the search parameters from the
     * intent. When isScan is set, tourType becomes 1 here, so later messages and requests that
     * read tourType also use 1.
     */
    private fun getTeam() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val nickname = SharedPreferencesHelper.getString(this, "nickname")
        if (isScan)
            tourType = 1
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$userId")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$nickname")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$mGoOutTime")
        // startPoint and endPoint must be set by this point, because the requests below
        // dereference them with !!. (The emoji dots and pager are already set up by initWidget.)
        if (TextUtils.isEmpty(mGoOutTime)) {
            val team = FindTeam(
                userId,
                maxDistance,
                nickname,
                mGoOutTime,
                start,
                startPoint!!.longitude.toString(),
                startPoint!!.latitude.toString(),
                end,
                endPoint!!.longitude.toString(),
                endPoint!!.latitude.toString(),
                mCity,
                tourType,
                tourId
            )
            MainActivity2.getInstance()!!.socketManager.findTeam(team)
        } else {
            val team = FindTeam(
                userId,
                maxDistance,
                nickname,
                mGoOutTime,
                start,
                startPoint!!.longitude.toString(),
                startPoint!!.latitude.toString(),
                end,
                endPoint!!.longitude.toString(),
                endPoint!!.latitude.toString(),
                mCity,
                tourType,
                tourId
            )
            MainActivity2.getInstance()!!.socketManager.findTeam(team)
        }
        showProgressDialog("", true)
    }

    /**
     * Subscribes once, from initWidget, before getTeam sends; unlike oldTeamInfoResults it has no
     * guard.
     */
    @SuppressLint("CheckResult")
    private fun teamInfoResults() {
        teamInfoOb.subscribe(TeamInfoResultsConsumer(this))
    }

    /**
     * Applies a TeamInfo. It picks the price tip by which seat holds the user; stores tourId,
     * tourType and the per-seat lists; and starts a thread that downloads the four avatars and
     * then redraws the start markers. It then fills the time and route texts and passes the data
     * to the presenter before asking it for members.
     */
    internal fun setData(teamInfo: TeamInfo) {
        val memberId = SharedPreferencesHelper.getInt(applicationContext, "userId")
        // Seat 1 sees "估计打车价" (estimated fare), or the old estimate struck through when one
        // exists. Seats 2 to 4 get a struck-through "不组团" (ungrouped) price: the old price if
        // present, otherwise the new one. The "组团价" (group price) label shows only when there is
        // no old price. A user in no seat leaves both tip views as they were.
        if (teamInfo.seat1MemberId == memberId) {
            //显示原价
            mTvPriceTip.text = "估计打车价"
            if (TextUtils.isEmpty(teamInfo.seat1OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE  //现身价
                mTvPriceTip1.visibility = View.GONE
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.visibility = View.VISIBLE  //原价
                mTvPriceTip1.text = "原估计打车价¥" + teamInfo.seat1OldPrice
                mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }

        } else if (teamInfo.seat2MemberId == memberId) {
            mTvPriceTip.text = "组团价"
            if (TextUtils.isEmpty(teamInfo.seat2OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat2NewPrice
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat2OldPrice
            }
            mTvPriceTip1.visibility = View.VISIBLE
            mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        } else if (teamInfo.seat3MemberId == memberId) {
            mTvPriceTip.text = "组团价"
            if (TextUtils.isEmpty(teamInfo.seat3OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat3NewPrice
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat3OldPrice
            }

            mTvPriceTip1.visibility = View.VISIBLE
            mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        } else if (teamInfo.seat4MemberId == memberId) {
            mTvPriceTip.text = "组团价"
            if (TextUtils.isEmpty(teamInfo.seat4OldPrice)) {
                mTvPriceTip.visibility = View.VISIBLE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat4NewPrice
            } else {
                mTvPriceTip.visibility = View.GONE
                mTvPriceTip1.text = "不组团¥" + teamInfo.seat4OldPrice
            }
            mTvPriceTip1.visibility = View.VISIBLE
            mTvPriceTip1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        mTourId = teamInfo.tourId
        mTourType = teamInfo.tourType

        memberIdList = listOf(teamInfo.seat1MemberId, teamInfo.seat2MemberId, teamInfo.seat3MemberId, teamInfo.seat4MemberId)
        memberNameList = listOf(teamInfo.seat1MemberNickName, teamInfo.seat2MemberNickName, teamInfo.seat3MemberNickName, teamInfo.seat4MemberNickName)
        mFopList = listOf(teamInfo.seat1FeeOffPercent, teamInfo.seat2FeeOffPercent, teamInfo.seat3FeeOffPercent, teamInfo.seat4FeeOffPercent)
        mDistance = listOf(teamInfo.seat1MemberDistance, teamInfo.seat2MemberDistance, teamInfo.seat3MemberDistance, teamInfo.seat4MemberDistance)
        mIsPayed = listOf(teamInfo.seat2Payed, teamInfo.seat3Payed, teamInfo.seat4Payed)
        mNewPriceList = listOf(teamInfo.seat2NewPrice, teamInfo.seat3NewPrice, teamInfo.seat4NewPrice)
        mOldPriceList = listOf(teamInfo.seat2OldPrice, teamInfo.seat3OldPrice, teamInfo.seat4OldPrice)

        // True when seat 1 holds the current user. This uses AuthManager's user id, while the
        // price tip above uses the stored "userId".
        mIsHead = teamInfo.seat1MemberId == AuthManager.instance.userInfo.userId
        var latLong: LatLong
        //设置用户经纬度
        if (!TextUtils.isEmpty(teamInfo.seat1MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat1MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat1MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(teamInfo.seat2MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat2MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat2MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(teamInfo.seat3MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat3MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat3MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }
        if (!TextUtils.isEmpty(teamInfo.seat4MemberToWhereLat)) {
            latLong = LatLong()
            latLong.lat = teamInfo.seat4MemberToWhereLat.toDouble()
            latLong.lng = teamInfo.seat4MemberToWhereLon.toDouble()
            latLongMeberList.add(latLong)
        }

        // The four downloads run one after another on a plain Thread, and mBitmapHeader is
        // assigned only when all four have ended, so markers drawn before that use the fallback
        // icons.
        val background = Runnable {
            mBitmapHeader = listOf(
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![0]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![1]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![2]))),
                    MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(memberIdList!![3]))))
            // Map work is posted to the main thread once the avatars are loaded.
            runOnUiThread { showMapStartPoint(presenter!!.mapStartList) }
        }
        Thread(background).start()
        // Later requests, and the next initWidget, read the tourId from SharedPreferencesHelper,
        // so storing it here makes them address this team.
        SharedPreferencesHelper.putString(this, "tourId", teamInfo.tourId)

        //占位成员
        for ((i, fop) in mFopList.withIndex()) {
            //判断自己是否在团里面
            if (memberId == memberIdList!![i]) {
                memberIdList!![0]
            }
        }
        // An empty start time shows "现在出发" (leave now). A 5-character value such as "18:30" is
        // shown as it is, and any other length goes through TimeUtil.getStartTime.
        if (TextUtils.isEmpty(teamInfo.startTime)) {
            time_text.text = "现在出发"
        } else {
            if (teamInfo.startTime.length == 5) {
                time_text.text = teamInfo.startTime
            } else {
                time_text.text = TimeUtil.getStartTime(teamInfo.startTime)
            }
        }
        mTvTeam.text = teamInfo.tourName
        mTvStart.text = teamInfo.seat1MemberFromWhere + " --- " + teamInfo.seat1MemberToWhere

        presenter!!.setData(teamInfo)
        // The QR button is shown for tourType 1 and is not hidden again here.
        if (teamInfo.tourType == 1) {
            mIvQrcode.visibility = View.VISIBLE
        }
        presenter!!.obtainMember()


    }

    /**
     * 显示队长终点
     */
    private fun showMapEndPoint(data: List<LatLng>) {
        // Adds one marker per point without clearing the map, so the markers sit on top of
        // setRoutePath's line. Index 0 is the start pin, 1 is the captain's destination, and 2 to
        // 4 are yellow, blue and green pins; any later index gets no icon set.
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        Logger.e("终点个数 = ${data.size}")
        for (i in data.indices) {
            Logger.e("i的值 = $i")
            val point = data[i]

            val optionNew = MarkerOptions()
            optionNew.position(point)
            optionNew.draggable(true) // 设置Marker可拖动
            //设置Marker的图标
            if (i == 0) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_go_point))
                    .title("起点")
            } else if (i == 1) {
                Logger.e("队长的终点")
                // When mBitmapHeader is set and its first bitmap is present, the plain red pin
                // is used instead of a nickname view.
                if (::mBitmapHeader.isInitialized && mBitmapHeader[0] != null) {
                    optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_red_point2))
                } else if (userId == teamInfo.seat1MemberId) {
                    val sex = SharedPreferencesHelper.getInt(this, "sex")
                    if (sex == 0) {
                        optionNew.icon(
                            BitmapDescriptorFactory.fromView(
                                getCaptainMyView(
                                    R.mipmap.fun_girl_bg,
                                    teamInfo.seat1MemberNickName
                                )
                            )
                        )
                    } else {
                        optionNew.icon(
                            BitmapDescriptorFactory.fromView(
                                getCaptainMyView(
                                    R.mipmap.fun_boy_bg,
                                    teamInfo.seat1MemberNickName
                                )
                            )
                        )
                    }
                } else {
                    optionNew.icon(
                        BitmapDescriptorFactory.fromView(
                            getCaptainMyView(
                                R.mipmap.fun_boy_bg,
                                teamInfo.seat1MemberNickName
                            )
                        )
                    )
                }
            } else if (i == 2) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_yellow_point2))
            } else if (i == 3) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_blue_point2))
            } else if (i == 4) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_green_point2))
            }
            aMap!!.addMarker(optionNew)
        }
    }

    //将文字转换成bitmap
    fun getMyBitmap(pm_val: String): Bitmap {
        // Draws pm_val in 22 px dark text onto a copy of the start-pin image, with (0, 0) as the
        // text origin.
        val bm =
            BitmapDescriptorFactory.fromResource(R.mipmap.map_go_point).bitmap
        val bmp = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height)
        val canvasTmp = Canvas(bmp)
        val p = TextPaint()
        p.isAntiAlias = true
        p.textSize = 22f
        p.color = resources.getColor(R.color.text_333)
        canvasTmp.drawText(pm_val, 0f, 0f, p)
        //绘制文字，x,y 坐标

        return bmp
    }

    /**
     * 显示起点
     */
    private fun showMapStartPoint(data: List<LatLng>) {
        // Clears the map, then places one marker per point. The first point moves the camera there
        // at zoom 19 and gets the red pin once avatars exist, with no icon set before that; the
        // next three get yellow, blue and green pins. It runs on the UI thread after the avatars
        // load, and from the map button.
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        aMap!!.clear()
        for (i in data.indices) {
            val point = data[i]

            val optionNew = MarkerOptions()
            optionNew.anchor(0.5f, 1f)
            optionNew.position(point)

            optionNew.draggable(true) // 设置Marker可拖动
            //设置Marker的图标
            if (i == 0) {
                aMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        point,
                        19f
                    )
                )
                if (::mBitmapHeader.isInitialized && mBitmapHeader[0] != null) {
                    optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_red_point2))
                }
            } else if (i == 1) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_yellow_point2))
            } else if (i == 2) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_blue_point2))
            } else if (i == 3) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_green_point2))
            }
            aMap!!.addMarker(optionNew)
        }
    }

    /**
     * 展示高德地图
     */
    private fun showMapStartPoint(latLngs: List<LatLng>, userId:Int) {
        //找到图标显示位置
        //添加Marker，显示定位位置

        val myUserId = SharedPreferencesHelper.getInt(this, "userId")
        // Avatar-marker version. It draws seat 1 as captain, then seats 2 to 4, skipping any seat
        // whose id repeats an earlier seat or equals userId; a second pass then draws userId's own
        // seat on top. It reads mBitmapHeader without an isInitialized check, so the avatar thread
        // must have finished. latLngs may hold at most four points, because the second pass
        // indexes memberIdList by i.
        aMap!!.clear()

        for (i in latLngs.indices) {
            val marker: LatLng
            val markerOption: MarkerOptions
            marker = latLngs[i]
            markerOption = MarkerOptions()
            markerOption.anchor(0.5f, 1.0f)
            markerOption.position(marker)
            markerOption.draggable(true)


            // Seat 1 gets its avatar in the captain frame. Without an avatar, it gets the girl or
            // boy picture, chosen as in showMapEndPoint.
            if (i == 0) {
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(marker, 19f))

                if (mBitmapHeader!![0] != null) {
                    markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(mBitmapHeader!![0], teamInfo.seat1MemberNickName)))
                } else {
                    if (myUserId == teamInfo.seat1MemberId) {
                        if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_girl_bg, teamInfo.seat1MemberNickName)))
                        } else {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg, teamInfo.seat1MemberNickName)))
                        }
                    } else {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg,teamInfo.seat1MemberNickName)))
                    }
                }


            } else if (i == 1) {
                // If seat 2 has no avatar and its id is 0 or less, the icon falls through to seat
                // 3's avatar or id, then to seat 4's, and finally to a bare boy icon. The icon at
                // this point can therefore show a later seat's member; for example, an empty seat
                // 2 with an avatar for seat 3 shows seat 3's face and nickname here.
                if (memberIdList!![1] != memberIdList!![0] && memberIdList!![1] != userId) {

                    if (mBitmapHeader!![1] != null) {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![1], teamInfo.seat2MemberNickName)))
                    } else {
                        if (mBitmapHeader!![1] == null) {
                            if (teamInfo.seat2MemberId > 0) {
                                if (myUserId == teamInfo.seat2MemberId) {
                                    if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat2MemberNickName)))
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat2MemberNickName)))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat2MemberNickName)))
                                }
                            } else {
                                if (mBitmapHeader!![2] != null) {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![2], teamInfo.seat3MemberNickName)))
                                } else {
                                    if (mBitmapHeader!![2] == null) {
                                        if (teamInfo.seat3MemberId > 0) {
                                            if (myUserId == teamInfo.seat3MemberId) {
                                                if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat3MemberNickName)))
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                                }
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                            }
                                        } else {
                                            if (mBitmapHeader!![3] != null) {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                                            } else {
                                                if (mBitmapHeader!![3] == null) {
                                                    if (teamInfo.seat4MemberId > 0) {
                                                        if (myUserId == teamInfo.seat4MemberId) {
                                                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                                            } else {
                                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                            }
                                                        } else {
                                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                        }
                                                    } else {
                                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                                    }
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                                }

                                            }

                                        }
                                    } else {
                                        if (mBitmapHeader!![3] != null) {
                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                                        } else {

                                            if (mBitmapHeader!![3] == null) {
                                                if (teamInfo.seat4MemberId > 0) {
                                                    if (myUserId == teamInfo.seat4MemberId) {
                                                        if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                                        } else {
                                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                        }
                                                    } else {
                                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                    }
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                                }
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                            }

                                        }

                                    }

                                }

                            }
                        } else {
                            if (mBitmapHeader!![3] != null) {
                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                            } else {
                                if (mBitmapHeader!![3] == null) {
                                    if (teamInfo.seat4MemberId > 0) {
                                        if (myUserId == teamInfo.seat4MemberId) {
                                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                            }
                                        } else {
                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                        }
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                }
                            }

                        }
                    }


                } else {
                    // continue skips addMarker, so no marker is placed at this point.
                    continue
                }

            } else if (i == 2) {
                // Seat 3 is drawn only when seats 1 to 3 hold three different ids and seat 3 is
                // not userId. Its fallback chain reaches seat 4 in the same way as seat 2's.
                if (memberIdList!![1] != memberIdList!![0] && memberIdList!![2] != memberIdList!![0] && memberIdList!![2] != memberIdList!![1] && memberIdList!![2] != userId) {

                    if (mBitmapHeader!![2] != null) {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![2], teamInfo.seat3MemberNickName)))
                    } else {
                        if (mBitmapHeader!![2] == null) {
                            if (teamInfo.seat3MemberId > 0) {
                                if (myUserId == teamInfo.seat3MemberId) {
                                    if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat3MemberNickName)))
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                }
                            } else {
                                if (mBitmapHeader!![3] != null) {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                                } else {
                                    if (mBitmapHeader!![3] == null) {
                                        if (teamInfo.seat4MemberId > 0) {
                                            if (myUserId == teamInfo.seat4MemberId) {
                                                if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                }
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                            }
                                        } else {
                                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                        }
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                    }

                                }

                            }
                        } else {
                            if (mBitmapHeader!![3] != null) {
                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                            } else {
                                if (mBitmapHeader!![3] == null) {
                                    if (teamInfo.seat4MemberId > 0) {
                                        if (myUserId == teamInfo.seat4MemberId) {
                                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                            }
                                        } else {
                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                        }
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                }
                            }

                        }

                    }
                } else {
                    continue
                }

            } else if (i == 3) {

                // Seat 4 is drawn only when all four ids differ and seat 4 is not userId.
                if (memberIdList!![1] != memberIdList!![0] && memberIdList!![2] != memberIdList!![0] &&
                        memberIdList!![3] != memberIdList!![0] && memberIdList!![2] != memberIdList!![1] &&
                        memberIdList!![3] != memberIdList!![1] && memberIdList!![3] != memberIdList!![2] && memberIdList!![3] != userId) {
                    if (mBitmapHeader!![3] != null) {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                    } else {
                        if (mBitmapHeader!![3] == null) {
                            if (teamInfo.seat4MemberId > 0) {
                                if (myUserId == teamInfo.seat4MemberId) {
                                    if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                }
                            } else {
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                            }
                        } else {
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                        }

                    }


                } else {
                    continue
                }
            }

            aMap!!.addMarker(markerOption)

        }

        // Second pass: draw the marker of the given member on top of the others
        for (i in latLngs.indices) {
            val marker: LatLng
            val markerOption: MarkerOptions
            marker = latLngs[i]
            markerOption = MarkerOptions()
            markerOption.anchor(0.5f, 1.0f)
            markerOption.position(marker)
            markerOption.draggable(true)

            if (userId == memberIdList!![i]) {
                Logger.e("iiiii = " + i)
                // Seats 3 and 4 are skipped in this pass whenever either of them holds userId, so
                // only a seat 1 or seat 2 entry for userId is redrawn.
                if (i == 2 || i == 3) {
                    if (memberIdList!![2] == userId || memberIdList!![3] == userId) {
                        continue
                    }
                }
                Logger.e("iiiii2 = " + i)
                if (mBitmapHeader!![i] != null) {
                    // getMyViewForMember frames the avatar in green, unlike the white frame used
                    // in the first pass.
                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForMember(mBitmapHeader!![i], memberNameList!![i])))
                } else {
                    if (myUserId == memberIdList!![i]) {
                        if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, memberNameList!![i])))
                        } else {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, memberNameList!![i])))
                        }
                    } else {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, memberNameList!![i])))
                    }
                }


                aMap!!.addMarker(markerOption)
            }
        }
    }

    /**
     * 绘制带头像和名字的marker（自身的）
     */
    fun getMyView(bitmap: Bitmap?, name: String?): View {
        // Inflates R.layout.mymarker with the avatar inside a 4 px white border and the name, or
        // "暂无昵称" (no nickname) when the name is empty. BitmapDescriptorFactory.fromView turns the
        // view into the marker image. The two-argument showMapStartPoint uses it for seats 2 to 4.
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.mymarker, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        markerImageView.setImageBitmap(MyBitmapUtil.getInstance()
                .borderFromBitmap(bitmap, 4f, Color.parseColor("#ffffff")))
        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }

        return view
    }

    //绘制队员
    fun getMyViewForMember(bitmap: Bitmap?, name: String?): View {
        // Same as getMyView, but with R.layout.marker_member and a green border; used for the
        // redrawn seat in the second marker pass.
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.marker_member, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        markerImageView.setImageBitmap(MyBitmapUtil.getInstance()
                .borderFromBitmap(bitmap, 4f, Color.parseColor("#00ff00")))
        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }
        return view
    }


    /**
     * 绘制带头像和名字的marker（自身的）
     */
    fun getMyViewForId(headId: Int, name: String?): View {
        // Picture-resource variant of getMyView with no border, used when a seat has no downloaded
        // avatar.
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.mymarker, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        markerImageView.setImageResource(headId)
        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }
        return view
    }

    /**
     * Picture-resource variant on the marker_member layout, with no border.
     */
    fun getMyViewForMemberId(headId: Int, name: String?): View {
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.marker_member, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        markerImageView.setImageResource(headId)
        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }
        return view
    }


    /**
     * 绘制带头像和名字的marker（自身的）
     */
    fun getCaptainMyView(bitmap: Bitmap?, name: String?): View {
        // Captain marker built from R.layout.mymarker_captain, with a 5 px white border instead of
        // 4 px.
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.mymarker_captain, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        markerImageView.setImageBitmap(MyBitmapUtil.getInstance()
                .borderFromBitmap(bitmap, 5f, Color.parseColor("#ffffff")))

        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }
        return view
    }

    /**
     * 绘制带头像和名字的marker（自身的）
     */
    fun getCaptainMyView(headId: Int, name: String?): View {
        // Picture-resource variant of the captain marker, used when seat 1 has no downloaded
        // avatar.
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.mymarker_captain, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        markerImageView.setImageResource(headId)

        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }
        return view
    }

    /**
     * Called on every onResume. It sends the tourType field as it is, without the isScan check
     * applied in getOldTeam and goOutTeam; getInstance() is unwrapped with !!.
     */
    internal fun requestOfflineMsg() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")

        val findOldTeam = FindOldTeam(userId, tourId, tourType)
        MainActivity2.getInstance()!!.socketManager.offlineMsg(findOldTeam)

    }


    //=======================viewpage

    private fun initData() {
        // The pager opens on page 1 because page 0 is blank; current starts at 0 to match
        // faceAdapters[0].
        mVpContains.adapter = ViewPagerAdapter(pageViews)
        mVpContains.currentItem = 1
        current = 0

        mVpContains.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(arg0: Int) {
            }

            override fun onPageScrolled(arg0: Int, arg1: Float,
                                        arg2: Int) {
            }

            // Landing on a blank edge page bounces back: page 0 jumps to page 1, and the last page
            // jumps to current, one page lower. For example, with three emoji lists (five pages),
            // selecting page 4 sets current to 3 and moves to page 3. That page's callback then
            // sets current to 2, which selects the third adapter.
            override fun onPageSelected(arg0: Int) {
                current = arg0 - 1
                draw_Point(arg0)
                if (arg0 == pointViews!!.size - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        mVpContains.currentItem = arg0 + 1// 往后跳转一个页面
                        pointViews!![1].setBackgroundResource(R.mipmap.d2)
                    } else {
                        mVpContains.currentItem = current// 往前跳转一个页面
                        pointViews!![current].setBackgroundResource(R.mipmap.d2)
                    }
                }
            }
        })
    }


    /**
     * 绘制小圆点
     */
    fun draw_Point(index: Int) {
        // Starts at 1, so the hidden left dot is never changed; the right dot may be marked but
        // stays GONE.
        for (i in 1 until pointViews!!.size) {
            if (index == i) {
                pointViews!![i].setBackgroundResource(R.mipmap.d2)
            } else {
                pointViews!![i].setBackgroundResource(R.mipmap.d1)
            }
        }
    }

    /**
     * Must run after initViewPager, because it makes one dot per entry of pageViews. The edge dots
     * are GONE to match the blank pages, and dot 1 starts selected. The 8 and 10 values are raw
     * pixels, not dp.
     */
    private fun initPoint() {
        pointViews = ArrayList<ImageView>()
        var widget: ImageView
        for (i in pageViews!!.indices) {
            widget = ImageView(this)
            widget.setBackgroundResource(R.mipmap.d1)

            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            layoutParams.leftMargin = 10
            layoutParams.rightMargin = 10
            layoutParams.width = 8
            layoutParams.height = 8

            pointLayout.addView(widget, layoutParams)
            if (i == 0 || i == pageViews!!.size - 1) {
                widget.visibility = View.GONE
            }
            if (i == 1) {
                widget.setBackgroundResource(R.mipmap.d2)
            }
            pointViews!!.add(widget)

        }
    }

    /**
     * Builds the pages: a blank page, one seven-column GridView per emoji list, then another blank
     * page. The blank pages give onPageSelected an edge to bounce off.
     */
    private fun initViewPager() {
        pageViews = ArrayList<View>()

        val left = View(this)
        left.setBackgroundColor(Color.TRANSPARENT)
        pageViews!!.add(left)

        // 中间表情页
        faceAdapters = ArrayList<FaceAdapter>()
        var i = 0
        while (i < emojis!!.size) {
            val view = GridView(this)
            val adapter = FaceAdapter(this, emojis!![i])
            view.adapter = adapter
            faceAdapters!!.add(adapter)
            // All grids share one TCOnItemClickListener, which picks the adapter through current
            // rather than through the grid that was clicked.
            view.onItemClickListener = TCOnItemClickListener()

            view.numColumns = 7
            view.setBackgroundColor(Color.TRANSPARENT)
            view.horizontalSpacing = 1
            view.verticalSpacing = 1
            view.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            view.cacheColorHint = 0
            view.setPadding(5, 0, 5, 0)
            view.selector = ColorDrawable(Color.TRANSPARENT)
            view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            view.gravity = Gravity.CENTER
            pageViews!!.add(view)
            i++
        }

        val right = View(this)
        right.setBackgroundColor(Color.TRANSPARENT)
        pageViews!!.add(right)
    }

    /**
     * Subscribes each push handler once and is called at the end of initWidget. Calling it a
     * second time would add another consumer to every one of these observables.
     */
    private fun result() {
        /*车队人员退出*/
        goOutTeamResult()
        /*收到更新车队信息通知*/
        teamInfoUpdateResults()
        /*车主移除了一个队员*/
        closeMemberResult()
        /*车主开启了一个队员*/
        openMemberResult()
        /*车队新增成员*/
        addMemberResult()
        /*收到文本数据*/
        receiveTextMsg()
        /*收到图片*/
        receiveImageMsg()
        /*收到声音*/
        receiveVoiceMsg()
        /*车主解散队伍*/
        dissolveTeamResult()
        /*接受后台解散*/
        deleteSuccess()
        /*接受支付*/
        payMoneyResult()
        /*接受司机修改收费*/
        changeResult()
    }

    //司机发起修改费用
    private fun changeResult() {
        changeFeeOb.subscribe(ChangeResultConsumer(this))
    }

    //客人支付
    private fun payMoneyResult() {
        payMoneyOb.subscribe(PayMoneyResultConsumer(this))
    }

    private fun deleteSuccess() {
        deleteOb.subscribe(DeleteSuccessConsumer(this))
    }

    /**
     * 收到文本数据
     */
    private fun receiveTextMsg() {
        textMsgOb.subscribe(ReceiveTextMsgConsumer(this))
    }

    /**
     * 收到图片数据
     */
    private fun receiveImageMsg() {
        imageMsgOb.subscribe(ReceiveImageMsgConsumer(this))
    }

    /**
     * 收到语音数据
     */
    private fun receiveVoiceMsg() {
        voiceMsgOb.subscribe(ReceiveVoiceMsgConsumer(this))
    }

    /**
     * 收到队长推送的更新车队信息消息
     */
    private fun teamInfoUpdateResults() {
        // Two consumers are subscribed to teamInfoUpdateOb, and the reply on setFilterInfoOb is
        // also subscribed here.
        teamInfoUpdateOb.subscribe(TeamInfoUpdateResultsConsumer(this))
        teamInfoUpdateOb.subscribe(NewTeamChatActivityTeamInfoUpdateResults2(this))
        setFilterInfoOb.subscribe(NewTeamChatActivityTeamInfoUpdateResults3(this))
    }

    override fun setOnClickListener() {
        // The left title button asks about leaving, as back does, and also hides the keyboard.
        mTitleView.setLeft(object : TitleView.OnLeftClickListener {
            override fun OnLeftClick() {
                onBackPressed()
                hideKeyboard()
            }
        })
        mTitleView.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                Handler().postDelayed({ }, 100)
                getFilter()
            }
        })
        //打开关闭座位
        mTitleView.setClickRightImg2(object : TitleView.OnRightImgClickListener2 {
            override fun OnRightImgClick2() {
                Logger.e("点击座位状态 == $seatOpen")
                // seatOpen follows the seat state: Close/OpenMemberResultRunnable set it when the
                // server confirms.
                if (seatOpen) {
                    closeMember()
                } else {
                    openMember()
                }
            }
        })

        /**
         * 表情
         */
        mIvEmoji.setOnClickListener(object : View.OnClickListener {
            // The keyboard is hidden first, so that it and the emoji panel are not shown together.
            override fun onClick(view: View) {
                hideKeyboard()
                if (!isShowEmoji) {
                    mEmojiLayout.visibility = View.VISIBLE
                } else {
                    mEmojiLayout.visibility = View.GONE
                }
                isShowEmoji = !isShowEmoji
            }
        })

        /**
         * 拍照上传
         */
        mIvTake.setOnClickListener(object : View.OnClickListener {
            // Requests any missing camera and storage permissions, marks the upload as coming from
            // this button, then lets the presenter show the photo choice.
            override fun onClick(view: View) {
                getPersimmions()
                uploadType = 1
                presenter!!.showPhotoPop()
            }
        })

        // MyTextWatcher swaps the camera button for the send button while the field holds text.
        mMessageEdit.addTextChangedListener(MyTextWatcher())


        /**
         * 发送文字信息
         */
        mTvSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
                val userName = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "nickname")
                // Trimming with it <= ' ' removes spaces and control characters at both ends.
                // Blank input sends nothing and leaves the field as typed.
                val content = mMessageEdit.text.toString().trim { it <= ' ' }
                if (content.isEmpty()) {
                    return
                }
                mMessageEdit.setText("")

                // The message is shown locally as outgoing before sendContentMsg runs, so the
                // bubble appears whether or not the socket send succeeds.
                val messages = ArrayList<IMMessage>()
                val message = IMMessage()
                message.content = content
                message.direction = MsgDirectionEnum.Out
                message.msgType = MsgTypeEnum.text
                message.name = userName
                message.time = System.currentTimeMillis()
                message.resId = R.mipmap.team_member1
                message.headUrl = HeadImageUrl.getUrl(userId)
                messages.add(message)

                if (mAdapter == null) {
                    mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, messages)
                    val manager = LinearLayoutManager(this@NewTeamChatActivity)
                    manager.stackFromEnd = true
                    mMsgList.layoutManager = manager
                    mMsgList.adapter = mAdapter
                    mMsgList.scrollToPosition(messages.size - 1)
                } else {
                    mAdapter!!.addAllLast(messages)
                    mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
                }

                // The hint label is hidden once the user sends text or voice.
                tvtip.visibility = View.GONE
                sendContentMsg(content)
            }
        })

        /***
         * 语音
         */
        mIvVoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Requests storage and audio permissions on each tap, then swaps the text field
                // and the hold-to-record view.
                getAudioPersimmions()
                if (isShowSpeak) {
                    mMessageEdit.visibility = View.VISIBLE
                    mTvSendVoice.visibility = View.GONE
                    mIvVoice.setImageResource(R.mipmap.team_voice_bg_no)
                } else {
                    mMessageEdit.visibility = View.GONE
                    mTvSendVoice.visibility = View.VISIBLE
                    mIvVoice.setImageResource(R.mipmap.team_input_bg_no)
                }
                isShowSpeak = !isShowSpeak
            }
        })

        /***
         * 显示和隐藏地图
         */
        mCvRoute.setOnClickListener(object : View.OnClickListener {
            // From hidden, this opens the panel with start markers; with start markers shown, it
            // hides the panel; with the route shown, it goes back to start markers. mMapView is
            // made visible on every tap.
            override fun onClick(view: View) {
                mMapView.visibility = View.VISIBLE
                if (isShowMap) {
                    if (isShowRoute) {
                        mRlMap.visibility = View.GONE
                        isShowMap = !isShowMap
                        isShowRoute = !isShowRoute
                        mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                    } else {
                        showMapStartPoint(presenter!!.mapStartList)
                        isShowRoute = !isShowRoute
                        mRouteImage.setImageResource(R.mipmap.team_loc_ho_bg)
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                    }

                } else {
                    mRlMap.visibility = View.VISIBLE
                    isShowMap = !isShowMap
                    isShowRoute = true
                    showMapStartPoint(presenter!!.mapStartList)
                    mRouteImage.setImageResource(R.mipmap.team_loc_ho_bg)
                    mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                }
            }
        })

        /***
         * 显示和隐藏导航
         */
        mCvRouteGo.setOnClickListener(object : View.OnClickListener {
            // From hidden, this opens the panel and asks the presenter for the driving route; with
            // start markers shown, it switches to the route; with the route shown, it hides both
            // the map view and the panel.
            override fun onClick(view: View) {
                if (isShowMap) {
                    if (isShowRoute) {
                        presenter!!.calculateDriveRoute()
                        presenter!!.onCalculateRouteSuccess()
                        isShowRoute = !isShowRoute
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_ho_bg)
                        mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                    } else {
                        mMapView.visibility = View.GONE
                        mRlMap.visibility = View.GONE
                        isShowMap = !isShowMap
                        isShowRoute = !isShowRoute
                        mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                    }

                } else {
                    mRlMap.visibility = View.VISIBLE
                    mMapView.visibility = View.VISIBLE
                    isShowMap = !isShowMap
                    isShowRoute = false
                    presenter!!.calculateDriveRoute()
                    presenter!!.onCalculateRouteSuccess()
                    mRouteGoImage.setImageResource(R.mipmap.team_nav_ho_bg)
                    mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                }
            }
        })



        /***
         * 按住语音发送语音消息
         */
        mTvSendVoice.setAudioFinishRecorderListener(object : AudioRecordTextView.AudioFinishRecorderListener {
            override fun onStart() {

            }

            // The voice bubble is added locally first. loadVoice then uploads on a background
            // thread and sends the socket message only after a successful upload.
            override fun onFinished(seconds: Int, filePath: String) {
                Logger.e("onFinished: 录音完成，时长 = " + seconds + "路径 = " + filePath)
                sendVoiceMsg(seconds, filePath)
                loadVoice(seconds, filePath)
            }
        })

        /***
         * 显示二维码
         */
        mIvQrcode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showQrcodeDialog()
            }
        })
    }

    /**
     * Encodes the stored tourId into the QR image; with no tourId stored, the dialog opens with an
     * empty image view.
     */
    fun showQrcodeDialog() {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val relativeLayout = View.inflate(this, R.layout.team_qrcode_layout, null) as RelativeLayout
        dialog.setContentView(relativeLayout)
        val qrCode = relativeLayout.findViewById(R.id.qr_code) as ImageView
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        if (!TextUtils.isEmpty(tourId)) {
            qrCode.setImageBitmap(QRCode.createQRCode(tourId))
        }

        dialog.show()
    }

    /*
     * 发送标准消息
     * */
    private fun sendContentMsg(content: String) {
        // MainActivity2.instance is unwrapped with !!, so sending needs the main activity to
        // exist. The user id fills both id positions of TextMsg.
        val userid = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val msgVO = TextMsg(userid, tourId, content, userid, tourType)
        val socketManager = MainActivity2.instance!!.socketManager
        socketManager.textMsg(msgVO)
    }

    /**
     * From API 23, collects every permission not yet granted and requests them together with code
     * 128; the results come back in onRequestPermissionsResult.
     */
    protected fun getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = ArrayList<String>()
            if (addPermission(permissions, Manifest.permission.CAMERA)) {//相机权限
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//写入权限
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {//读取权限
                permissionInfo += "Manifest.permission.READ_EXTERNAL_STORAGE Deny \n"
            }
            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), 128)
            }
        }
    }

    /**
     * Same as getPersimmions, but for storage and RECORD_AUDIO, with request code 129.
     */
    protected fun getAudioPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = ArrayList<String>()
            // 读取权限
            if (addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.READ_EXTERNAL_STORAGE Deny \n"
            }
            // 写入权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            // 录制权限
            if (addPermission(permissions, Manifest.permission.RECORD_AUDIO)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }

            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), 129)
            }

        }
    }

    /**
     * Adds the permission to the list whenever it is not granted. The return value only decides
     * whether the caller appends to permissionInfo: it is true when the permission is granted or a
     * rationale should be shown, and false otherwise.
     */
    @TargetApi(23)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            return if (shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission)
                true
            } else {
                permissionsList.add(permission)
                false
            }
        } else {
            return true
        }
    }

    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            128 -> {
                // Each checked permission defaults to granted. A permission left out of this
                // request (already granted) then never triggers a
                // warning toast.
                val perms = HashMap<String, Int>()
                perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }
                when {
                    perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED -> Toast.makeText(this, "禁用图片权限将导致发送图片功能无法使用！", Toast.LENGTH_SHORT).show()
                }
                when {
                    perms[android.Manifest.permission.CAMERA] != PackageManager.PERMISSION_GRANTED -> Toast.makeText(this, "禁用相机权限将导致拍照功能无法使用！", Toast.LENGTH_SHORT).show()
                }
            }
            129 -> {
                val perms = HashMap<String, Int>()
                // Only RECORD_AUDIO is judged for code 129; storage results in the same reply are
                // stored in perms but raise no toast.
                perms[android.Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }
                when {
                    perms[android.Manifest.permission.RECORD_AUDIO] != PackageManager.PERMISSION_GRANTED -> Toast.makeText(this, "禁用录制音频权限将导致语音功能无法使用！", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard() {
        // Needs a focused view with a window token; with nothing focused, it does nothing.
        val inputManger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val localView = currentFocus
        if (inputManger.isActive && localView != null && localView.windowToken != null) {
            inputManger.hideSoftInputFromWindow(localView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Binds every view field, so any use of them before this runs throws
     * UninitializedPropertyAccessException. FilterTeamPop is also created here.
     */
    override fun findViewsById() {
        mTvPriceTip = findViewById(R.id.tv_tip_price) as TextView
        mTvPriceTip1 = findViewById(R.id.tv_tip_price1) as TextView
        mTitleView = findViewById(R.id.titleView) as TitleView
        mRlTeam = findViewById(R.id.rl_team) as RelativeLayout
        mRlBottom = findViewById(R.id.rl_bottom) as RelativeLayout
        mEmojiLayout = findViewById(R.id.emoji_layout) as RelativeLayout
        mLlMain = findViewById(R.id.ll_main) as LinearLayout
        mMessageEdit = findViewById(R.id.message_edit) as EditText
        mIvEmoji = findViewById(R.id.iv_emoji) as ImageView
        mIvTake = findViewById(R.id.iv_take) as ImageView
        mIvVoice = findViewById(R.id.iv_voice) as ImageView
        pointLayout = findViewById(R.id.iv_image) as LinearLayout
        mVpContains = findViewById(R.id.vp_contains) as ViewPager
        mMsgList = findViewById(R.id.msg_list) as RecyclerView
        mTvSend = findViewById(R.id.tv_send) as TextView
        time_text = findViewById(R.id.time_text) as TextView
        mTvSendVoice = findViewById(R.id.tv_send_voice) as AudioRecordTextView
        mMapView = findViewById(R.id.map_view) as CPMapView
        mTvSeat = findViewById(R.id.tv_seat) as TextView
        mTvName1 = findViewById(R.id.tv_name_1) as TextView
        mIvCaptainHead = findViewById(R.id.iv_captain_head) as ImageView
        mRouteImage = findViewById(R.id.route_image) as ImageView
        mRouteGoImage = findViewById(R.id.route_go_image) as ImageView

        mIvHead2 = findViewById(R.id.iv_head_2) as ImageView
        mIvHeadZhan2 = findViewById(R.id.iv_head_zhan_2) as ImageView
        mIvHead3 = findViewById(R.id.iv_head_3) as ImageView
        mIvHeadZhan3 = findViewById(R.id.iv_head_zhan_3) as ImageView
        mIvHead4 = findViewById(R.id.iv_head_4) as ImageView
        mIvHeadZhan4 = findViewById(R.id.iv_head_zhan_4) as ImageView

        mIvMoney = findViewById(R.id.iv_money) as ImageView
        mIvQrcode = findViewById(R.id.iv_qr_code) as ImageView
        mRlMap = findViewById(R.id.rl_map) as RoundLayout

        mCaptainFlag1 = findViewById(R.id.tv_captain_flag1) as TextView
        mCaptainFlag2 = findViewById(R.id.tv_captain_flag2) as TextView
        mCaptainFlag3 = findViewById(R.id.tv_captain_flag3) as TextView
        mCaptainFlag4 = findViewById(R.id.tv_captain_flag4) as TextView

        mTvName2 = findViewById(R.id.tv_name_2) as TextView
        mTvName3 = findViewById(R.id.tv_name_3) as TextView
        mTvName4 = findViewById(R.id.tv_name_4) as TextView
        mTvTeam = findViewById(R.id.tv_team) as TextView
        mTvStart = findViewById(R.id.start_text) as TextView
        mTvAddr = findViewById(R.id.tv_addr) as TextView
        mTvPoint1 = findViewById(R.id.tv_point1) as TextView
        mTvPoint2 = findViewById(R.id.tv_point2) as TextView
        mTvPoint3 = findViewById(R.id.tv_point3) as TextView
        mTvPoint4 = findViewById(R.id.tv_point4) as TextView
        mTvPrice = findViewById(R.id.tv_price) as TextView
        mCvRoute = findViewById(R.id.cv_route) as CardView
        mCvRouteGo=findViewById(R.id.cv_route_go) as CardView
        tvtip = findViewById(R.id.tv_tip) as TextView
        mFilterTeamPop = FilterTeamPop(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    /**
     * Sets the window alpha, from 0.0 (transparent) to 1.0 (opaque). Only on devices whose
     * Build.BRAND contains the brand string below is the dim flag also toggled: it is cleared at
     * exactly 1 and added otherwise.
     */
    fun backgroundAlpha(bgAlpha: Float) {
        val lp = getWindow().getAttributes()
        lp.alpha = bgAlpha //0.0-1.0
        val phone_brand = Build.BRAND
        if (phone_brand.contains("Huawei")) {
            if (bgAlpha == 1f) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        getWindow().setAttributes(lp)
    }

    /**
     * Treats more than 100 px of window height below the visible frame as an open keyboard, and
     * scrolls root up until the bottom of scrollToView meets the visible bottom. For example, a
     * root height of 2000 and a visible bottom of 1200 give 800 hidden; with scrollToView at y
     * 1800 and 120 tall, the scroll is 1800 + 120 - 1200 = 720.
     */
    private fun controlKeyboardLayout(root: View, scrollToView: View) {
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.e("111", "onGlobalLayout: 123")
                val rect = Rect()
                //获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                val rootInvisibleHeight = root.rootView.height - rect.bottom;
                Log.e("111", "onGlobalLayout: 456 rootInvisibleHeight = " + rootInvisibleHeight)
                //若不可视区域高度大于100，则键盘显示
                if (rootInvisibleHeight > 100) {
                    val locations = IntArray(2)

                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(locations)
                    //计算root滚动高度，使scrollToView在可见区域
                    val srollHeight = (locations[1]
                            + scrollToView.height) - rect.bottom
                    if (!isShow) {
                        isShow = true
                        root.scrollTo(0, srollHeight)
                    }
                } else {
                    //键盘隐藏
                    isShow = false

                    root.scrollTo(0, 0);
                }

            }
        })
    }

    /**
     * Handles three results: a gallery pick, a camera capture, and the payment screen under
     * request code 110.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //相册
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data == null)
                return
            val imageUri = data.data ?: return

            // The picked image's path comes from the DATA column; when that is missing or empty,
            // the URI's own path is used. managedQuery ties the cursor to the activity, so the
            // explicit close runs only below API 14.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            //好像是android多媒体数据库的封装接口，具体的看Android文档
            val cursor = managedQuery(imageUri, proj, null, null, null)
            //按我个人理解 这个是获得用户选择的图片的索引值
            var image_path: String? = null
            var column_index: Int = 0
            //将光标移至开头 ，这个很重要，不小心很容易引起越界
            //最后根据索引值获取图片路径
            if (cursor != null) {
                column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                if (column_index >= 0) {
                    image_path = cursor.getString(column_index)
                }
                try {
                    if (Build.VERSION.SDK!!.toInt() < 14) {
                        cursor.close()
                    }
                } catch (e: Exception) {
                }

            }
            if (TextUtils.isEmpty(image_path)) {
                image_path = imageUri.path
            }
            if (!TextUtils.isEmpty(image_path)) {
                compression(image_path)
            }
            //拍照
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                //设置保存路径
                val file = Environment.getExternalStorageDirectory()
                val fileName = "/dache/$img_name"

                val imagePath = file.toString() + fileName
                //获取照片并处理照片旋转角度
                val degree = MyBitmapUtil.getBitmapDegree(imagePath)
                Logger.e("拍照得到图片的角度：$degree")
                // Only rotations of 90, 180 and 270 degrees from getBitmapDegree are corrected.
                // The rotated bitmap overwrites the photo file, and compression runs only if that
                // save succeeds.
                if (degree == 90 || degree == 180 || degree == 270) {//旋转
                    try {
                        val isSuccess = MyBitmapUtil.saveBitmapFile(MyBitmapUtil.rotateBitmapByDegree(MyBitmapUtil.getFileBitmap(File(imagePath)), degree), File(imagePath))
                        if (isSuccess) {
                            compression(imagePath)
                        } else {
                            Toast.makeText(this@NewTeamChatActivity, "保存图片失败", Toast.LENGTH_SHORT)
                                    .show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@NewTeamChatActivity, "读取图片失败", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    compression(imagePath)
                }
            }
        } else if (requestCode == 110) {
            // Any non-null data from the payment screen triggers a full reload; resultCode is not
            // checked.
            if (data != null) {
                getOldTeam()
            }
        }
    }

    /**
     * Compresses through CusLoanUtils; a null result stops here, so nothing is shown or uploaded.
     * Otherwise the bubble is shown from the compressed file first, and then that file is
     * uploaded.
     */
    fun compression(imagePath: String?) {
        Logger.e("path = $imagePath")
        val compressLocalPath = CusLoanUtils.compression(this@NewTeamChatActivity, imagePath)

        if (compressLocalPath != null) {
            Logger.e("compressLocalPath = $compressLocalPath")
            val cusloan = CusloanUploadImageItem()
            cusloan.filePath = compressLocalPath
            sendImageMsg(compressLocalPath)
            if (uploadType == 1) {
                uploadIv = cusloan
            }
            loadPicture(cusloan)
        }// compressLocalPath is not null
    }

    /**
     * Uploads on a new thread to the imagemsg endpoint on Constants.HOST; only a response of
     * exactly "1" counts as success. On success, sendImage sends just the file name through the
     * socket from that background thread. A failed upload only logs, and the local bubble stays.
     */
    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        isUploading = true
        val f = File(imageItem.filePath)
        Logger.e("上传文件名 = " + f.name)
        val t = object : Thread() {
            override fun run() {
                var isSuccess = false
                val urlString = "http://${Constants.HOST}/imagemsg"
                isSuccess = FileImageUpload.uploadFile(f, urlString) == "1"
                if (isSuccess) {
                    sendImage(f.name)
                    Logger.e("上传成功~！")
                    isUploading = false
                } else {
                    Logger.e("上传失败~！")
                    isUploading = false
                }

            }
        }
        t.start()
    }

    /**
     * Shows the image bubble from the local file path, using the same create-or-append pattern as
     * setMsg.
     */
    private fun sendImageMsg(imagePath: String) {
        val nickName = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "nickname")
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val msgDataList = ArrayList<IMMessage>()
        var imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.image
        imMessage.name = nickName
        imMessage.time = System.currentTimeMillis()
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        imMessage.resId = R.mipmap.team_member1
        imMessage.imageUrl = imagePath

        msgDataList.add(imMessage)
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, msgDataList)
            val linearLayoutManager = LinearLayoutManager(this@NewTeamChatActivity)
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager
            mMsgList.adapter = mAdapter
            //显示的数据后移
            mMsgList.scrollToPosition(msgDataList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgDataList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * Same as loadPicture, but for voice files on the voicemsg endpoint; on success, it sends the
     * duration and file name through sendVoice.
     */
    private fun loadVoice(voiceTime: Int, filePath: String) {
        val f = File(filePath)
        Logger.e("上传语音名 = " + f.name)
        val t = object : Thread() {
            override fun run() {
                var isSuccess = false
                val urlString = "http://${Constants.HOST}/voicemsg"
                isSuccess = FileAudioUpload.uploadFile(f, urlString) == "1"
                if (isSuccess) {
                    sendVoice(voiceTime, f.name)
                    Logger.e("上传成功~！")
                    isUploading = false
                } else {
                    Logger.e("上传失败~！")
                    isUploading = false
                }

            }
        }
        t.start()
    }

    /**
     * Shows the outgoing voice bubble from the local file and its duration, and hides the hint
     * label as a text send does.
     */
    private fun sendVoiceMsg(voiceTime: Int, voicePath: String) {
        tvtip.visibility = View.GONE
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val nickName = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "nickname")
        val f = File(voicePath)
        Logger.e("语音文件名 = " + f.name)
        val msgList = ArrayList<IMMessage>()
        var imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.audio
        imMessage.name = nickName
        imMessage.resId = R.mipmap.team_member1
        imMessage.voiceUrl = voicePath
        imMessage.time = System.currentTimeMillis()
        imMessage.voiceTime = voiceTime
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        msgList.add(imMessage)

        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, msgList)
            val linearLayoutManager = LinearLayoutManager(this@NewTeamChatActivity)
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager
            mMsgList.adapter = mAdapter
            //显示的数据后移
            mMsgList.scrollToPosition(msgList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * VoiceMsg carries the uploaded file name and the duration in seconds; this runs on the upload
     * thread.
     */
    private fun sendVoice(voiceTime: Int, content: String) {
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val tourId = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "tourId")
        val textMsg = VoiceMsg(userId, tourId, content, voiceTime, tourType)
        MainActivity2.getInstance()!!.getSocketManager().voiceMsg(textMsg)
    }

    /**
     * Image messages reuse TextMsg, with the uploaded file name as the content.
     */
    private fun sendImage(content: String) {
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val tourId = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "tourId")
        val textMsg = TextMsg(userId, tourId, content, userId, tourType)
        MainActivity2.getInstance()!!.getSocketManager().imageMsg(textMsg)
    }

    /**
     * 离开小队提示框
     */
    private fun showGoOutDialog() {
        // Reuses the dialog_to_pay_flag layout with a leave question; confirming calls goOutTeam.
        val builder = Dialog(this@NewTeamChatActivity)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this@NewTeamChatActivity, R.layout.dialog_to_pay_flag, null)
        val root = view as LinearLayout
        builder.setContentView(root)
        val dialog_content = root
                .findViewById<View>(R.id.tv_content) as TextView
        val btn_sure = root.findViewById<View>(R.id.btn_sure) as Button
        val btn_cancel = root.findViewById<View>(R.id.btn_cancel) as Button
        dialog_content.text = "是否选择离开小队？"
        dialog_content.textSize = 18f
        dialog_content.gravity = Gravity.CENTER
        btn_sure.text = "确定"
        btn_cancel.setOnClickListener {
            builder.dismiss()
        }
        btn_sure.setOnClickListener {
            goOutTeam()
            builder.dismiss()
        }

        builder.show()
    }

    private fun showNewMemberDialog(position: Int) {
        // Uses the same layout to ask about taking a seat; confirming calls newMember with the
        // seat id.
        val builder = Dialog(this@NewTeamChatActivity)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this@NewTeamChatActivity, R.layout.dialog_to_pay_flag, null)
        val root = view as LinearLayout
        builder.setContentView(root)
        val dialog_content = root
                .findViewById<View>(R.id.tv_content) as TextView
        val btn_sure = root.findViewById<View>(R.id.btn_sure) as Button
        val btn_cancel = root.findViewById<View>(R.id.btn_cancel) as Button
        dialog_content.text = "您是否确认要占座？"
        dialog_content.textSize = 18f
        dialog_content.gravity = Gravity.CENTER
        btn_sure.text = "确定"
        btn_cancel.setOnClickListener {
            builder.dismiss()
        }
        btn_sure.setOnClickListener {
            newMember(position)

            builder.dismiss()
        }

        builder.show()
    }

    public fun dialogToast(content:String){
        // Shows a long custom-view toast holding the text, with a vertical offset of -500 px.
        var  inflate= View.inflate(this, R.layout.dialog_toast,null) as LinearLayout
        var contents = inflate.findViewById(R.id.tv_content) as TextView
        contents.text=content
        var  toast=Toast(getApplicationContext())
        toast.setGravity(Gravity.CENTER_HORIZONTAL,0,-500)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(inflate)
        toast.show()
    }


    public fun showSelectDialog(payerId:Int,name:String,fre:String){
        // Shows a non-cancelable notice that a member paid "fre" yuan. The avatar is found by
        // matching payerId in memberList, so that list must be non-null; with no match, the image
        // keeps its layout default.
        var dialog=Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.getWindow()!!.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        var inflate = View.inflate(this, R.layout.dialog_success_pay, null) as LinearLayout
        dialog.setContentView(inflate)
        dialog.setCancelable(false)
        var headid = inflate.findViewById(R.id.iv_head) as CircleImageView
        var nameid = inflate.findViewById(R.id.tv_name) as TextView
        var contentid = inflate.findViewById(R.id.tv_content) as TextView
        var btn_rel = inflate.findViewById(R.id.btn_sure) as Button
        var content = "向您支付了合乘费"+"¥" +("$fre")+"元"
        nameid.text = name
        var listMember: MutableList<TeamMember> = ArrayList<TeamMember>()
        listMember.clear()
        listMember.addAll(memberList!!)
        val size = memberList!!.size
        for (list in 0 until size) {
            val member = listMember[list]
            if (member.memberId == payerId) {
                Glide.with(this).load(member.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.new_defaut_head_bg).error(R.mipmap.new_defaut_head_bg).into(headid)
            }
        }
        contentid.text = content
        btn_rel.text = "确定"
        btn_rel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun setListener() {

    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_new_team_chat
    }

    override fun setStatuGreen() {

    }

    private inner class MyTextWatcher : TextWatcher {
        /**
         * When text is present, the send button shows and the camera button hides; empty text does
         * the reverse.
         */
        override fun afterTextChanged(s: Editable) {
            if (s.toString().length > 0) {
                mIvTake.visibility = View.GONE
                mTvSend.visibility = View.VISIBLE
            } else {
                mIvTake.visibility = View.VISIBLE
                mTvSend.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private inner class TCOnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The delete icon removes a whole bracketed emoji code, or one character, before the
            // cursor. It uses only selectionStart, so a selected range is not removed as a whole,
            // and at position 0 nothing is deleted.
            val chatEmoji = faceAdapters!![current].getItem(position) as ChatEmoji
            if (chatEmoji.id == R.drawable.face_del_icon) {
                val selection = mMessageEdit.selectionStart
                val text = mMessageEdit.text.toString()
                if (selection > 0) {
                    val text2 = text.substring(selection - 1, selection)
                    // A trailing "]" closes an emoji code such as "[smile]": remove the whole code
                    if ("]" == text2) {
                        // The last "[" before the cursor is the nearest one. If there is
                        // none, a single character is deleted below instead.
                        val start = text.lastIndexOf("[", selection - 1)
                        if (start >= 0) {
                            mMessageEdit.text.delete(start, selection)
                            return
                        }
                    }
                    mMessageEdit.text.delete(selection - 1, selection)
                }
            }
            // Any item with a non-empty character is turned into a span and appended at the end of
            // the text, not at the cursor.
            if (!TextUtils.isEmpty(chatEmoji.character)) {
                val spannableString = FaceConversionUtil.getInstace().addFace(applicationContext, chatEmoji.id, chatEmoji.character)
                mMessageEdit.append(spannableString)
            }
        }
    }
}
