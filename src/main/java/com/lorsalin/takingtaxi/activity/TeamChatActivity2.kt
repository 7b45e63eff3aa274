/*
 * Runs the team chat screen for a shared ride: it either matches a new team from trip extras or
 * reloads the saved one, and sends every request through MainActivity2's socketManager. Each reply
 * or server push arrives on its own RxBus observable. Its consumer casts the payload and posts a
 * Runnable to the UI thread, which rebuilds teamInfo and the per-seat lists, calls setData, and
 * downloads the four avatars on a background thread before redrawing the map markers. Clicks drive
 * the emoji pager, voice recording, photo upload, payment screens and the route view, and each
 * outgoing message is shown in the list before it is sent. register() must run before any
 * subscription, and onDestroy releases the same tags.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.adapter.MemberAdapter
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.model.HeaderClickListener
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.model.MemberRole
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.GlideCircleTransform
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.AudioRecordButton
import com.lorsalin.takingtaxi.view.FilterPopWindow
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import android.graphics.Color
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.model.AMapNaviPath
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.utils.ImageUtil
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.vo.AddMember
import com.lorsalin.takingtaxi.vo.CloseMember
import com.lorsalin.takingtaxi.vo.FindOldTeam
import java.util.ArrayList
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMapUtils
import com.lorsalin.takingtaxi.vo.FindFilterInfo
import com.lorsalin.takingtaxi.vo.FindTeam
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridView
import com.lorsalin.takingtaxi.adapter.ViewPagerAdapter
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import android.os.Handler
import com.lorsalin.takingtaxi.model.MsgDirectionEnum
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.view.UpvoteDialog
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import cn.sharesdk.onekeyshare.OnekeyShare
import com.lorsalin.takingtaxi.vo.ContentCarKindList
import com.lorsalin.takingtaxi.vo.TextMsg
import io.reactivex.functions.Consumer
import android.app.Activity
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.AdapterView
import com.lorsalin.takingtaxi.utils.CusLoanUtils
import com.lorsalin.takingtaxi.utils.FileAudioUpload
import com.lorsalin.takingtaxi.utils.FileImageUpload
import com.lorsalin.takingtaxi.vo.VoiceMsg
import java.io.File
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import java.util.Arrays
import com.lorsalin.takingtaxi.vo.ContentNo
import com.lorsalin.takingtaxi.vo.ContentFilterInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg
import com.lorsalin.takingtaxi.vo.GroupVoiceMsg
import com.lorsalin.takingtaxi.vo.PaySuccessBack
import com.lorsalin.takingtaxi.vo.SingleVoiceMsg

/**
 * Team chat screen (车队聊天): shows messages, the member avatar list and a route map, and toggles
 * between the list and map with switchMode.
 *
 * It manages the members, shows the route and draws the team members and end points as markers on
 * the AMap map, and wires the chat messages. Click handling covers the emoji and voice toggles,
 * route display, payment, photo, sending a message and sharing. Each server reply or push arrives
 * on its own RxBus observable, and the fields below are set up in register().
 */
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private var mContext: Context? = null
    /**
     * Created in initWidget. Every `presenter!!` use, including the map redraws posted back from
     * the avatar threads, needs initWidget to have run first, or it throws a NullPointerException.
     */
    var presenter: TeamChatPresenter? = null
    /**
     * Throughout the map code, a seat id above zero marks that seat as taken.
     */
    lateinit var teamInfo: TeamInfo
    /**
     * Seat ids in seat order, with index 0 as the leader. Each team handler rebuilds this list
     * from teamInfo, and the code treats `userId == memberIdList[0]` as "the current user leads
     * the team". Its four positions also index mBitmapHeader, memberNameList and the seat markers.
     */
    lateinit var memberIdList: List<Int>
    /**
     * Nicknames in the same seat order as memberIdList, so a sender found at index i there takes
     * its display name from index i here.
     */
    lateinit var memberNameList: List<String?>
    /**
     * Paid flags for seats 2 to 4 only, so seat k sits at index k-2. For a user at memberIdList
     * index i the flag is at i-1, and 1 means that seat has already paid.
     */
    lateinit var mIsPayed: List<Int>

    /**
     * Covers seats 2 to 4 only, like mIsPayed, so index 0 belongs to the second seat and the
     * leader has no entry.
     */
    lateinit var mOldPriceList: List<String?>
    /**
     * Seats 2 to 4 only. setData copies the entry at i-1 into nowPrice for a non-leader at
     * memberIdList index i; for example, seat 3 (i = 2) reads index 1.
     */
    lateinit var mNewPriceList: List<String?>

    /**
     * Entry k holds the avatar for seat k+1, and null means that seat has no avatar bitmap; a
     * null entry falls back to a bundled mipmap icon. This must be set before showMapStartPoint
     * runs and must hold index 3 whenever a seat fallback reaches it.
     */
    lateinit var mBitmapHeader: List<Bitmap?>
    /**
     * Fee-off percents for all four seats. setData walks its indices to visit every seat, so it
     * must hold exactly as many entries as memberIdList, which every handler that fills it keeps
     * at four.
     */
    lateinit var mFopList: List<Int>
    /**
     * Per-seat distances in seat order, refilled by the same handlers that refill memberIdList.
     */
    lateinit var mDistance: List<Int>

    /**
     * showExitDialog builds a new dialog on each back press. The field is lateinit, so reading it
     * before the first back press throws.
     */
    private lateinit var dialog: Dialog

    //API接口
    private lateinit var teamInfoOb: Observable<Any>
    /**
     * Each Observable<Any> field here is obtained in register() under a numeric tag and released
     * under the same tag in onDestroy. Because they are lateinit, any subscribe call made before
     * register() runs throws.
     */
    private lateinit var teamStartOb: Observable<Any>
    private lateinit var oldTeamInfoOb: Observable<Any>
    private lateinit var teamInfoUpdateOb: Observable<Any>
    private lateinit var dissolveTeamOb: Observable<Any>
    private lateinit var goOutTeamOb: Observable<Any>
    private lateinit var textMsgOb: Observable<Any>
    private lateinit var addMemberOb: Observable<Any>
    private lateinit var deleteMemberOb: Observable<Any>
    private lateinit var openMemberOb: Observable<Any>
    private lateinit var closeMemberOb: Observable<Any>
    /**
     * Emoji pager whose pages are pageViews. Its first and last pages are blank, and initData
     * bounces the pager away from them.
     */
    private lateinit var mVpContains: ViewPager
    private lateinit var mMsgList: RecyclerView
    /**
     * Avatar list that shares its screen area with mMapLayout. switchMode records which of the two
     * is visible.
     */
    private lateinit var mMenberList: RecyclerView
    private lateinit var mMessageEdit: EditText
    private lateinit var ivVoice: ImageView
    lateinit var voiceBtn: AudioRecordButton //录音按钮
    private lateinit var ivEmoji: ImageView //表情
    /**
     * Holds a blank view, then one GridView per emoji group, then another blank view. The blank
     * ends let initData send the pager back when a swipe reaches either edge.
     */
    var pageViews: ArrayList<View>?=null//显示的page页
    /**
     * Filled from FaceConversionUtil in initWidget before initViewPager reads it. A null value at
     * that point would throw on `emojis!!`.
     */
    private var emojis: List<List<ChatEmoji>>? = null //表情列表
    /**
     * Entry k serves pager page k+1, since page 0 is blank. TCOnItemClickListener picks the entry
     * through current.
     */
    var faceAdapters: MutableList<FaceAdapter>?=null//表情页对应的适配器
    /**
     * Holds one indicator per page, including the two hidden ones for the blank edge pages, so its
     * size always equals pageViews' size.
     */
    var pointViews: ArrayList<ImageView>?=null//点集合工具集
    lateinit var pointLayout: LinearLayout//显示的几个点
    /**
     * Assigned only by getTeamInfo from the "tour" extra.
     */
    private lateinit var tour: TeamInfo
    private lateinit var voiceMsgOb: Observable<Any>
    private lateinit var offlineMsgOb: Observable<Any>
    private lateinit var payMoneyOb: Observable<Any> //车费支付
    private lateinit var imageMsgOb: Observable<Any>
    private lateinit var providerInfoOb: Observable<Any>
    private lateinit var mTvPay: TextView
    private lateinit var filterInfoOb: Observable<Any>

    private lateinit var setFilterInfoOb: Observable<Any> //设置筛选条件

    //地图相关
    private lateinit var mMapView: CPMapView
    /**
     * This must be assigned before showMapStartPoint or showMapEndPoint runs, because every marker
     * is added through aMap!!, which throws if it is still null.
     */
    private var aMap: AMap? = null
    /**
     * Start and end coordinates come from the launching intent only when no tourId is stored.
     * getTeam sends them with !!, so a new-team launch needs both extras.
     */
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    private var board_point: Bitmap? = null
    /**
     * Name of the start place for a new team, sent by getTeam together with startPoint.
     */
    private var start = ""
    /**
     * True while the voice panel is hidden, so the next voice click opens it. Opening the emoji
     * panel also resets it to true.
     */
    private var enableVoice = true
    /**
     * True while the emoji panel is hidden. Opening the voice panel resets it to true, so the two
     * panels are never both open.
     */
    private var enableEmoji = true
    /**
     * Set to true after route_go_image asks for a driving route and back to false by route_image.
     * It decides whether location_image recalculates the route or redraws the start markers.
     */
    private var isRoute: Boolean = false

    private lateinit var mEndText: TextView
    private lateinit var mStartText: TextView

    private lateinit var mMapLayout: RelativeLayout
    private lateinit var mContentLayout: RelativeLayout

    /**
     * Created lazily by the first setMsg call or the first local echo, with stackFromEnd so rows
     * fill from the bottom. Later messages go through addAllLast.
     */
    private var mAdapter: MsgDetailAdapter? = null
    /**
     * Replaced on every setMember call, together with its three listeners.
     */
    private var memberAdapter: MemberAdapter? = null
    private lateinit var mShrinkMemberImage: ImageView

    private lateinit var mRouteImage: ImageView
    private lateinit var mRouteGoImage: ImageView

    private var switchMode: Int = 0 //0: 成员列表 1: 地图
    /**
     * Face-adapter index of the emoji page on screen: the pager position minus one, because page 0
     * is blank. Example: pager page 2 gives current 1.
     */
    var current = 0//当前页面
    /**
     * Private and never assigned in this class, so ValuationActivity always receives 0 under
     * "precent".
     */
    private var mPrecent: Int = 0 //距离的百分比
    /**
     * Price owed by the current member, copied by setData from mNewPriceList and passed to
     * PayActivity. It stays null for the leader.
     */
    private var nowPrice: String? = null

    private val REQUEST_IMAGE = 2000
    /**
     * Holds the last compressed photo, but only when uploadType is 1.
     */
    private var uploadIv: CusloanUploadImageItem? = null //上传照片Item
    /**
     * Set when loadPicture starts an upload. The upload thread clears it whether the upload
     * succeeds or fails.
     */
    private var isUploading: Boolean = false //是否正在上传图片
    /**
     * The photo button sets it to 1. compression keeps uploadIv only for that value.
     */
    private var uploadType: Int = 0 //上传类型

    /**
     * Created in initWidget. SetFilterResultRunnable dismisses it with !! after a successful
     * filter change.
     */
    var popWindow: FilterPopWindow? = null //条件弹出框

    private var end = ""
    private var mGoOutTime = ""
    private var mCity = ""
    /**
     * Location fixes collected by location(). The list is emptied whenever two consecutive fixes
     * are more than 1000 m apart.
     */
    private var latLongList: ArrayList<LatLong> = ArrayList()
    /**
     * Destinations rebuilt from teamInfo: seat 1 always, then seats 2 to 4 only where the latitude
     * string is non-empty. Once a seat is empty, its indices no longer line up with seat numbers.
     */
    var latLongMeberList: ArrayList<LatLong> = ArrayList()
    /**
     * Created and started by location() with a 10 s interval. It is stopped on a failed fix, on a
     * jump over 1000 m, or in onDestroy.
     */
    private var cpMapClient: CPMapClient? = null
    /**
     * Each ...Subscribed flag lets its observable get a single consumer. Without them, every tap
     * on a seat would add another consumer, and one server reply would then be handled once per
     * tap.
     */
    private var addMemberSubscribed = false
    private var deleteMemberSubscribed = false
    private var closeMemberSubscribed = false
    private var openMemberSubscribed = false
    private var oldTeamInfoSubscribed = false
    private var filterResultSubscribed = false
    private var setFilterResultSubscribed = false



    /**
     * File name the camera writes to. onActivityResult reads it back from the /dache/ folder on
     * external storage.
     */
    private val img_name = "test_img"

    /**
     * Passed to the ImageUtil pickers and matched again in onActivityResult. PayActivity uses the
     * separate request code 222.
     */
    private val REQUEST_CODE_CAMERA = 259 //相机
    private val REQUEST_CODE_GALLERY = 260 //系统相册

    /**
     * Car-type labels indexed by type, where index 0 means any type.
     */
    private var mCarTypes = arrayOf("不限车类型", "出租车", "快车", "专车", "顺风车", "共享汽车")
    /**
     * Team car type copied by setData; it is -1 until the first team reply. Types 6 and 7 take the
     * metered payment path in onClick.
     */
    private var carType: Int = -1 //选择的车类型
    /**
     * The first batch creates the adapter and layout manager and jumps to the last row without
     * animation. Later batches are appended and smooth-scrolled to the new last item, so old rows
     * are kept and the view follows the newest message.
     */
    override fun setMsg(messages: List<IMMessage>) {
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(this, messages)

            var linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager

            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(messages.size - 1)
        } else {
            mAdapter!!.addAllLast(messages)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    //设置头像列表
    override fun setMember(members: List<TeamMember>) {
        // The click listeners read roles and ids from this copy by row position. Its order must
        // therefore match the list given to MemberAdapter, which it does because it is copied
        // straight from it.
        var mMembers: ArrayList<TeamMember> = ArrayList<TeamMember>()
        mMembers.addAll(members)
        memberAdapter = MemberAdapter(this, members)
        var linearLayoutManager = LinearLayoutManager(this)
        mMenberList.layoutManager = linearLayoutManager

        mMenberList.adapter = memberAdapter

        memberAdapter!!.setOnItemClickListener(object : HeaderClickListener {
            override fun onItemClick(view: View, position: Int) {
                val selected = mMembers[position]
                // The role decides the action: a seated member can be removed, a closed seat
                // reopened and an empty seat closed. In every case the seat number sent to the
                // server is position + 1.
                if (selected.role == MemberRole.Member) {
                    // Removal is allowed when the current user is the leader (seat 1) or is the
                    // member in that row, so a member can remove itself. This relies on
                    // memberIdList index and row position naming the same seat.
                    if ((SharedPreferencesHelper.getInt(applicationContext,"userId") == memberIdList[0]) || (SharedPreferencesHelper.getInt(applicationContext,"userId") == memberIdList[position])) {

                        deleteMember(selected, position)
                    } else {
                        Toast.makeText(applicationContext, "只有队长才能删除队员哦！", Toast.LENGTH_SHORT).show()
                    }
                } else if (selected.role == MemberRole.Close) {
                    openMember(selected, position)
                } else if (selected.role == MemberRole.Empty) {
                    closeMember(selected, position)
                }

                // The row is redrawn right away, before any server reply arrives. The result
                // handlers later call setData, which asks the presenter for members again.
                memberAdapter!!.notifyItemChanged(position)
            }

            override fun onHeaderItemClick(view: View?, position: Int) {
                val selected = mMembers[position]
                val intent: Intent

                // Only rows whose status is 0 respond, and a tap on the user's own avatar does
                // nothing.
                if (selected.status == 0) {

                    if ((selected.memberId != SharedPreferencesHelper.getInt(this@TeamChatActivity2,"userId"))) {
                        // Tapping an empty seat asks the server to add a member there. Any other
                        // seat opens MemberDetailActivity with the member's name in a bundle and
                        // the id as an int extra.
                        if (selected.role == MemberRole.Empty) newMember(selected, position) else {
                            intent = Intent(this@TeamChatActivity2, MemberDetailActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("memberName", selected.name)
                            Logger.e("memberName = " + selected.name)
                            intent.putExtras(bundle)
                            intent.putExtra("memberId", selected.memberId)
                            startActivity(intent)
                        }
                    }
                }
            }
        })

        // The distance control toggles between the list and the map. Entering the map draws the
        // markers with the tapped member highlighted, through the two-argument showMapStartPoint;
        // leaving it only swaps visibility.
        memberAdapter!!.setDistanceOnClickListener(object : MemberAdapter.DistanceOnClickListener {
            override fun distanceOnClick(memberId: Int) {
                if (switchMode == 1) {
                    mMapLayout.visibility = View.GONE
                    mMenberList.visibility = View.VISIBLE
                    switchMode = 0
                } else {
                    mMenberList.visibility = View.GONE
                    mMapLayout.visibility = View.VISIBLE
                    switchMode = 1 //地图
                    showMapStartPoint(presenter!!.mapStartList, memberId)
                }
            }
        })

        memberAdapter!!.setHeadIvListener(object : MemberAdapter.HeadIvListener {
            // Every avatar goes into a circle with a 2 px main_d3 border. Memory and disk caches
            // are skipped, so a changed photo is fetched fresh each time. Only the current user's
            // own row picks its fallback by the stored sex: 0 shows the girl icon, any other value
            // the boy icon. Rows of other members always fall back to the boy icon.
            override fun HeadIv(memberId: Int, headUrl: String?, headImage: ImageView?) {
                if (SharedPreferencesHelper.getInt(this@TeamChatActivity2,"userId") == memberId) {


                    val sex = SharedPreferencesHelper.getInt(this@TeamChatActivity2, "sex")
                    if (sex == 0) {
                        Glide.with(this@TeamChatActivity2).load(headUrl)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .transform(GlideCircleTransform(this@TeamChatActivity2, 2, resources.getColor(R.color.main_d3)))
                                .error(R.mipmap.fun_girl_bg)
                                .into(headImage)
                    } else if (sex == 1) {
                        Glide.with(this@TeamChatActivity2).load(headUrl)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .transform(GlideCircleTransform(this@TeamChatActivity2, 2, resources.getColor(R.color.main_d3)))
                                .error(R.mipmap.fun_boy_bg)
                                .into(headImage)
                    } else {
                        Glide.with(this@TeamChatActivity2).load(headUrl)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .transform(GlideCircleTransform(this@TeamChatActivity2, 2, resources.getColor(R.color.main_d3)))
                                .error(R.mipmap.fun_boy_bg)
                                .into(headImage)
                    }
                } else {
                    Glide.with(this@TeamChatActivity2).load(headUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .transform(GlideCircleTransform(this@TeamChatActivity2, 2, resources.getColor(R.color.main_d3)))
                            .error(R.mipmap.fun_boy_bg)
                            .into(headImage)
                }
                headImage!!.invalidate()

            }
        })

    }


    /**
     * Asks the server to fill seat position + 1 of the stored tourId. tourType comes from the
     * launching intent and defaults to 0, and the current user is sent as the requester.
     */
    private fun newMember(member: TeamMember, position: Int) {
        val addMember =
                AddMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        // Throws if MainActivity2 has no live instance, because its socketManager carries every
        // request this screen sends.
        MainActivity2.getInstance()!!.socketManager.addMember(addMember)
        // The reply comes back on tag 1209 and is handled by AddMemberResultRunnable, not here.
        // This call only makes sure a consumer exists.
        addMemberResult(member, position)
    }

    /**
     * Only the first call subscribes. Later taps reuse the same AddMemberResultConsumer, so one
     * reply is processed once.
     */
    private fun addMemberResult(member: TeamMember, position: Int) {
        if (addMemberSubscribed) return
        addMemberSubscribed = true
        addMemberOb.subscribe(AddMemberResultConsumer(this))
    }

    /**
     * Sends a CloseMember payload with seat position + 1 through deleteMember. The result arrives
     * on tag 1206 and is handled by DeleteMemberResultRunnable.
     */
    private fun deleteMember(selected: TeamMember, position: Int) {
        val member =
                CloseMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        MainActivity2.getInstance()!!.socketManager.deleteMember(member)
        deleteMemberResult(selected, position)
    }

    /**
     * Guarded like addMemberResult, so only the first delete attaches a consumer.
     */
    private fun deleteMemberResult(selected: TeamMember, position: Int) {
        if (deleteMemberSubscribed) return
        deleteMemberSubscribed = true
        deleteMemberOb.subscribe(DeleteMemberResultConsumer(this))
    }

    /**
     * Sends the same CloseMember payload as deleteMember, but through closeMember. The result
     * arrives on tag 1207 and only refreshes teamInfo and setData.
     */
    private fun closeMember(selected: TeamMember, position: Int) {
        val member =
                CloseMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        MainActivity2.getInstance()!!.socketManager.closeMember(member)
        closeMemberResult(selected, position)
    }

    /**
     * Reopens seat position + 1 with the same payload shape. The result arrives on tag 1208 and is
     * handled by OpenMemberResultTask.
     */
    private fun openMember(selected: TeamMember, position: Int) {
        val member =
                CloseMember(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"),
                    position + 1,
                    intent.getIntExtra("tourType", 0))
        MainActivity2.getInstance()!!.socketManager.openMember(member)
        openMemberResult(selected, position)
    }

    /**
     * A single consumer per activity, the same pattern as the other member-action results.
     */
    private fun closeMemberResult(selected: TeamMember, position: Int) {
        if (closeMemberSubscribed) return
        closeMemberSubscribed = true
        closeMemberOb.subscribe(CloseMemberResultConsumer(this))
    }

    private fun openMemberResult(selected: TeamMember, position: Int) {
        if (openMemberSubscribed) return
        openMemberSubscribed = true
        openMemberOb.subscribe(OpenMemberResultConsumer(this))
    }

    /**
     * The camera writes to img_name. onActivityResult picks the file up under REQUEST_CODE_CAMERA,
     * rotates it when needed and uploads it.
     */
    override fun startCamera() {
        ImageUtil.selectPicFromCamera(this, img_name, REQUEST_CODE_CAMERA)
    }

    override fun setStatuGreen() {
        statusBarGreen()
    }

    /**
     * The gallery result returns a content URI, which onActivityResult resolves to a file path
     * under REQUEST_CODE_GALLERY.
     */
    override fun selectPhoto() {
        ImageUtil.selectPicFromLocal(this@TeamChatActivity2, REQUEST_CODE_GALLERY)

    }

    /**
     * Forwards the lifecycle to the map view, asks the server for offline messages on every return
     * to the screen, and hides any keyboard left open.
     */
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        requestOfflineMsg()
        keyHind()

    }

    /**
     * The map view must receive onPause alongside the activity, matching the onResume forwarding
     * above.
     */
    override fun onPause() {
        super.onPause()
        mMapView.onPause()

    }

    /**
     * The map view stores its own state into the same bundle that initMap or onCreate passes back
     * to mMapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
        // Release the RxBus observables, each under the tag it was registered with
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
        keyHind()

        // Stops location updates if location() created a client.
        if (cpMapClient != null){
            cpMapClient!!.stop()
        }

    }

    /**
     * Uses the decor view's token, so the keyboard is hidden whichever view has focus.
     * peekDecorView returns null before the window has a decor; in that case nothing happens.
     */
    fun keyHind() {
        //隐藏键盘
        val view = window.peekDecorView()
        if (view != null) {
            val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun seatDestination(seat: Int): LatLong {
        val latLong = LatLong()
        val lats = listOf(teamInfo.seat1MemberToWhereLat, teamInfo.seat2MemberToWhereLat, teamInfo.seat3MemberToWhereLat, teamInfo.seat4MemberToWhereLat)
        val lngs = listOf(teamInfo.seat1MemberToWhereLon, teamInfo.seat2MemberToWhereLon, teamInfo.seat3MemberToWhereLon, teamInfo.seat4MemberToWhereLon)
        if (!TextUtils.isEmpty(lats[seat])) {
            latLong.lat = lats[seat].toDouble()
            latLong.lng = lngs[seat].toDouble()
        }
        return latLong
    }

    /**
     * Clears every overlay and joins the coordinates of all navigation steps into one green
     * polyline 20 px wide. It then adds destination markers from presenter.mapWayList and fits the
     * camera to the route's first and last points with 200 px padding. path must be non-null and
     * hold at least one coordinate, since element 0 is read.
     */
    override fun setRoutePath(path: AMapNaviPath?) {
        aMap!!.clear()// 清理地图上的所有覆盖物
        val list = path!!.steps
        val latLngList: MutableList<LatLng> = ArrayList()
        for (step in list) {
            for (naviLatLng in step.coords) {
                latLngList.add(LatLng(naviLatLng.latitude, naviLatLng.longitude))
            }
        }

        val polylineOption = PolylineOptions()
        polylineOption.addAll(latLngList)
        polylineOption.color(Color.parseColor("#00ff00"))
        polylineOption.width(20f)
        aMap!!.addPolyline(polylineOption)

        // End markers are added after the clear and the polyline, so they are drawn over the
        // route. showMapEndPoint does not clear the map, so this order keeps it from adding to
        // stale markers.
        showMapEndPoint(presenter!!.mapWayList)

        // Only the first and last coordinates go into the bounds; points between them are not
        // included.
        val b = LatLngBounds.builder()
        b.include(latLngList[0])
        b.include(latLngList[latLngList.size - 1])
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 200))

    }

    /**
     * Order matters here. The map settings need aMap from initMap or onCreate, the presenter must
     * exist before any map redraw, emojis feeds initViewPager, and the pages it builds are read by
     * initPoint and initData.
     */
    override fun initWidget() {
        super.initWidget()
        initContext(this@TeamChatActivity2)
        val mUiSettings = aMap!!.uiSettings//获取UiSettings类对象

        mUiSettings.isZoomControlsEnabled = false //隐藏缩放控件
        mUiSettings.isTiltGesturesEnabled = false
        mUiSettings.isRotateGesturesEnabled = false

        presenter = TeamChatPresenter(this)
        popWindow = FilterPopWindow(this@TeamChatActivity2)
        emojis = FaceConversionUtil.getInstace()!!.emojiLists
        initViewPager()

        initPoint()
        initData()

        // An empty stored tourId means the user has no team yet: the trip comes from intent extras
        // and a new match is requested. Otherwise the saved team is fetched.
        // TeamInfoResultsConsumer stores the tourId it receives, so the next launch takes the
        // existing-team branch.
        if (TextUtils.isEmpty(SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"))) {
            startPoint = intent.extras.getParcelable<LatLng>("startPoint")
            endPoint = intent.extras.getParcelable<LatLng>("endPoint")
            start = intent.extras.getString("start")
            // end, mGoOutTime and mCity are assigned only in this branch; on the existing-team
            // path they keep their empty defaults.
            end = intent.extras.getString("end")
            mGoOutTime = intent.extras.getString("goOutTime")
            mCity = intent.extras.getString("city")
            intent.extras.getString("time")

            // Subscribed before the request goes out, as the reply may come back before getTeam
            // returns.
            teamInfoResults()
            getTeam()

        } else {
            getOldTeam()
        }

        // These subscriptions are made once per initWidget call with no guard flag, unlike the
        // member-action subscriptions.
        teamInfoUpdateResults()

        receiveTextMsg()
        receiveImageMsg()
        receiveVoiceMsg()

        dissolveTeamResult()

        goOutTeamResult()
        payMoneyResult()

    }

    /**
     * Payment pushes on tag 2002 are handled by PayMoneyResultRunnable, which refreshes the team
     * on success.
     */
    private fun payMoneyResult() {
        payMoneyOb.subscribe(PayMoneyResultConsumer(this))

    }

    /**
     * Posts the dissolve notice on tag 2003 to the UI thread as DissolveTeamResultTask.
     */
    private fun dissolveTeamResult() {
        dissolveTeamOb.subscribe(DissolveTeamResultConsumer(this))
    }

    /**
     * Sends userId and the stored tourId. It is called on each resume and after every successful
     * team reply, once the tourId is saved.
     */
    internal fun requestOfflineMsg() {
        val team =
                FindOldTeam(
                    SharedPreferencesHelper.getInt(this@TeamChatActivity2, "userId"),
                    SharedPreferencesHelper.getString(this@TeamChatActivity2, "tourId"))
        MainActivity2.getInstance()!!.socketManager.offlineMsg(team)

    }

    /**
     * Text and image messages both carry ContentSingleTextMsg. They differ only in the flag passed
     * to obtainMsgTeam: 0 for text, 1 for image.
     */
    private fun receiveTextMsg() {
        textMsgOb.subscribe(ReceiveTextMsgConsumer(this))

    }

    private fun receiveImageMsg() {
        imageMsgOb.subscribe(ReceiveImageMsgConsumer(this))
    }

    private fun receiveVoiceMsg() {
        voiceMsgOb.subscribe(ReceiveVoiceMsgConsumer(this))
    }

    /**
     * Starts a location client that polls every 10000 ms. Each fix is appended, and once more than
     * two are held, every consecutive pair is measured. The first gap over 1000 m stops the client
     * and empties the list. Example: with fixes A, B, C and B to C 1200 m apart, the third fix
     * triggers the stop.
     */
    private fun location() {
        cpMapClient = CPMapClient(this)
        cpMapClient!!.setInterval(10000)
        cpMapClient!!.start(object : CPMapClient.OnRequestLocation {
            override fun onLocationSuccess(aMapLocation: AMapLocation) {
                aMapLocation.getPoiName()
                val llm = LatLong()
                llm.lat = aMapLocation.getLatitude()
                llm.lng = aMapLocation.getLongitude()
                latLongList.add(llm)
                // The check begins with the third fix, so a jump between the first two fixes is
                // only noticed once a third arrives.
                if (latLongList.size > 2) {
                    var i = 0
                    for (ll in latLongList) {
                        if (i < latLongList.size - 1) {
                            val distance: Float = AMapUtils.calculateLineDistance(
                                LatLng(
                                    latLongList[i].lat,
                                    latLongList[i].lng
                                ), LatLng(latLongList[i + 1].lat, latLongList[i + 1].lng)
                            )
                            if (distance > 1000) {//偏差大于1000米直接退出
                                Logger.e("距离 = $distance")
                                cpMapClient!!.stop()
                                latLongList.clear()
                                // Leaving the loop right after clear keeps the for-each iterator
                                // from going on over the list it was walking.
                                break
                            }
                        }
                        i++
                    }
                }
            }

            // One failed fix stops updates for good; only a new call to location() starts them
            // again.
            override fun onLocationFailure(errorInfo: String) {
                Logger.e("定位失败 = $errorInfo")
                cpMapClient!!.stop()
            }
        })
    }

    /**
     * Sends a start request for the stored team and subscribes a TeamStartResultConsumer. Only a
     * reply code of 0 shows the departure toast.
     */
    private fun teamStart() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val task = SharedPreferencesHelper.getString(this, "tourId")
        val findOldTeam: FindOldTeam = FindOldTeam(userId, task)
        MainActivity2.getInstance()!!.socketManager.teamStart(findOldTeam)
        teamStartResult()
    }

    /**
     * Not guarded, so each teamStart call adds another consumer to teamStartOb.
     */
    private fun teamStartResult() {
        teamStartOb.subscribe(TeamStartResultConsumer(this))
    }

    /**
     * Requests the user's filter settings and shows a progress dialog. The dialog is expected to
     * close when FilterResultTask handles the reply.
     */
    private fun getFilter() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val findOldTeam: FindFilterInfo = FindFilterInfo(userId)
        MainActivity2.getInstance()!!.socketManager.findFilterInfo(findOldTeam)
        showProgressDialog("", true)
        getFilterResult()
    }

    /**
     * Guarded by filterResultSubscribed, so repeated filter requests share one consumer.
     */
    private fun getFilterResult() {
        if (filterResultSubscribed) return
        filterResultSubscribed = true
        filterInfoOb.subscribe(FilterResultConsumer(this))
    }

    /**
     * Reads the team from the "tour" extra. The extras and the "tour" entry must both be present,
     * because both the !! and the non-null cast throw before the null check is reached.
     */
    private fun getTeamInfo() {
        val intent: Intent = intent
        tour = intent.extras!!.getSerializable("tour") as TeamInfo
        if (tour != null) {
            setData(tour)
        } else {
            finish()
        }
    }

    /**
     * Fetches the stored team while MainActivity2 is alive. Otherwise it reopens MainActivity2 and
     * closes this screen, since every request needs that activity's socketManager.
     */
    private fun getOldTeam() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val task = SharedPreferencesHelper.getString(this, "tourId")
        val findOldTeam: FindOldTeam = FindOldTeam(userId, task)
        if (MainActivity2.getInstance() != null) {
            // Subscribed before the request goes out, so a fast reply is not missed.
            oldTeamInfoResults()
            MainActivity2.getInstance()!!.socketManager.findOldTeam(findOldTeam)
            showProgressDialog("", true)
        } else {
            startActivity(MainActivity2::class.java)
            finish()
        }
    }

    /**
     * Guarded, because the payment refresh and the PayActivity result call it again. Those calls
     * would otherwise attach a second consumer to the same reply.
     */
    fun oldTeamInfoResults() {
        if (oldTeamInfoSubscribed) return
        oldTeamInfoSubscribed = true
        oldTeamInfoOb.subscribe(OldTeamInfoResultConsumer(this))
    }

    /**
     * Server pushes on tag 2001 rebuild the team the same way as a match reply, but they never
     * touch the progress dialog.
     */
    private fun teamInfoUpdateResults() {
        teamInfoUpdateOb.subscribe(TeamInfoUpdateResultsConsumer(this))
    }

    /**
     * Replies to the new-team match on tag 1201. This is subscribed in initWidget before getTeam
     * sends its request.
     */
    private fun teamInfoResults() {
        teamInfoOb.subscribe(TeamInfoResultsConsumer(this))
    }

    /**
     * Labels the pay button "收钱" (collect) for the leader and "支付" (pay) for a member. A member
     * also gets nowPrice from the seats-2-to-4 price list at i - 1; for example, a user at
     * memberIdList index 2 (seat 3) reads mNewPriceList[1]. It then shows the start and the
     * leader's destination, copies carType, and gives the team to the presenter before asking it
     * for members.
     */
    fun setData(mTeamInfoBean: TeamInfo) {
        val userId: Int = SharedPreferencesHelper.getInt(applicationContext, "userId")
        // mFopList has four entries, so i runs over the four seats. A match at i = 0 always takes
        // the leader branch, so i - 1 is only evaluated with i of at least 1.
        for (i in mFopList.indices) {
            if (userId == memberIdList[i]) {
                if (userId == memberIdList[0]) {//队长的成员ID是用户的，就是自己
                    TextUtils.isEmpty(mTeamInfoBean.seat1NewPrice)
                    mTvPay.text = "收钱"
                } else {//队员
                    nowPrice = mNewPriceList[i - 1]
                    mTvPay.text = "支付"
                }
            }
        }
        mStartText.text = mTeamInfoBean.fromWhere
        mEndText.text = mTeamInfoBean.seat1MemberToWhere
        carType = mTeamInfoBean.carType
        presenter!!.setData(mTeamInfoBean)
        presenter!!.obtainMember()
    }

    /**
     * Builds a FindTeam from userId, the nickname, the departure time, the start and end names and
     * their coordinates as strings (longitude before latitude), then sends it and shows a progress
     * dialog. startPoint and endPoint must be set, which initWidget does from the intent for a new
     * team.
     */
    private fun getTeam() {
        val userId: Int = SharedPreferencesHelper.getInt(this, "userId")
        val nickName = SharedPreferencesHelper.getString(this, "nickname")

        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$userId")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$nickName")
        Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>$mGoOutTime")

        if (TextUtils.isEmpty(mGoOutTime)) {
            val findTeam =
                FindTeam(
                    userId,
                    0,
                    nickName,
                    mGoOutTime,
                    start,
                    startPoint!!.longitude.toString(),
                    startPoint!!.latitude.toString(),
                    end,
                    endPoint!!.longitude.toString(),
                    endPoint!!.latitude.toString(),
                    mCity,
                    0
                )
            MainActivity2.getInstance()!!.socketManager.findTeam(findTeam)

        } else {
            val findTeam =
                FindTeam(
                    userId, 0, nickName, mGoOutTime, start,
                    startPoint!!.longitude.toString(),
                    startPoint!!.latitude.toString(),
                    end,
                    endPoint!!.longitude.toString(),
                    endPoint!!.latitude.toString(),
                    mCity, 0
                )
            MainActivity2.getInstance()!!.socketManager.findTeam(findTeam)
        }
        showProgressDialog("", true)
    }

    /**
     * Clears the map and draws one marker per start point, with index i standing for seat i+1. The
     * leader's point also moves the camera to zoom 19. A downloaded avatar is used when present;
     * otherwise a bundled icon is chosen, the girl icon only when that seat is the current user
     * and the stored sex is 0. Points that repeat a seat id are skipped, and indexes past 3 get no
     * custom icon.
     */
    fun showMapStartPoint(points: List<LatLng>){
        val userId = SharedPreferencesHelper.getInt(this,"userId")
        aMap!!.clear()
        for ((i, point) in points.withIndex()) {
            val option = MarkerOptions()
            option.anchor(0.5f, 1f) // 锚点位于图片底部中心
            option.position(point)
            option.draggable(true)
            when (i) {
                0 -> {
                    //移动地图
                    aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 19f))
                    if(mBitmapHeader[0]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(mBitmapHeader[0],teamInfo.seat1MemberNickName)))
                    }else{
                        if(userId == teamInfo.seat1MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_girl_bg,teamInfo.seat1MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg,teamInfo.seat1MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg,teamInfo.seat1MemberNickName)))
                        }
                    }
                }
                1 -> {
                    // Seat 2's point is dropped when its id equals the leader's, so one id does
                    // not get two markers. Example: ids [7, 7, 0, 0] leave only the leader's
                    // marker.
                    if(memberIdList[1]==memberIdList[0]){
                        continue
                    }
                    if(mBitmapHeader[1]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[1],teamInfo.seat2MemberNickName)))
                    }else if(mBitmapHeader[1]==null && teamInfo.seat2MemberId>0){
                        if(userId == teamInfo.seat2MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat2MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)))
                        }
                    }else if (mBitmapHeader[2]!=null && memberIdList[2]!=memberIdList[0]){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                    }else if(mBitmapHeader[2]==null && teamInfo.seat3MemberId>0){
                        if(userId == teamInfo.seat3MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                        }
                    }
                    else if(mBitmapHeader[3]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    }else if(mBitmapHeader[3]==null && teamInfo.seat4MemberId>0){
                        if(userId == teamInfo.seat4MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                        }
                    }else{
                        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                    }
                }
                2 -> {
                    // Any repeat among the first three ids skips index 2. Example: ids [7, 0, 0,
                    // 0] skip it because seats 2 and 3 are equal.
                    if(memberIdList[1]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[1]){
                        continue
                    }
                    // Falls back from seat 3 to seat 4 in the same way that index 1 falls back
                    // from seat 2.
                    if(mBitmapHeader[2]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                    }else if(mBitmapHeader[2]==null && teamInfo.seat3MemberId>0){
                        if(userId == teamInfo.seat3MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                        }
                    }
                    else if(mBitmapHeader[3]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    }else if(mBitmapHeader[3]==null && teamInfo.seat4MemberId>0){
                        if(userId == teamInfo.seat4MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                        }
                    }else{
                        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                    }
                }
                3 ->{
                    // Index 3 is drawn only when all four ids differ. Example: ids [7, 8, 9, 9]
                    // skip it because seats 3 and 4 match.
                    if(memberIdList[1]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[3]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[1]){
                        continue
                    }
                    if(memberIdList[3]==memberIdList[1]){
                        continue
                    }
                    if(memberIdList[3]==memberIdList[2]){
                        continue
                    }
                    if(mBitmapHeader[3]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    }else if(mBitmapHeader[3]==null && teamInfo.seat4MemberId>0){
                        if(userId == teamInfo.seat4MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                        }
                    }else{
                        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                    }
                }
            }
            // Points skipped by continue add nothing. Every other point is added, including any
            // index past 3, which has no icon set here.
            aMap!!.addMarker(option)
        }
    }

    /**
     * 车子定位点
     */
    private fun showMapStartPoint(points: List<LatLng>,memberId:Int) {
        // Makes two passes over points. The first draws the same seat markers as the one-argument
        // version but leaves out seats 2 to 4 when their id is memberId. The second adds that
        // member's marker with the green-bordered marker_member layout, so the chosen member
        // stands out. Seat 1 is never left out of the first pass, so choosing the leader gives its
        // point both a captain marker and a member marker.
        val mContext: Context = this
        val localUserID = SharedPreferencesHelper.getInt(mContext, "userId")
        aMap!!.clear()//清除覆盖物
        for (i in points.indices) {
            val point = points[i]
            val startMarkerOptions = MarkerOptions()
            startMarkerOptions.anchor(0.5f, 1.0f)//设置锚点
            startMarkerOptions.position(point)//坐标
            startMarkerOptions.draggable(true)//是否可拖动
            if (i == 0) {
                // Only the leader's point moves the camera, to zoom 19 around the team's first
                // start point.
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 19f))
                if (mBitmapHeader[0] != null) {
                    startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(mBitmapHeader[0],teamInfo.seat1MemberNickName)))
                }else{
                    if(localUserID == teamInfo.seat1MemberId){
                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                        if (localSex == 0) {
                            startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_girl_bg, teamInfo.seat1MemberNickName)))
                        }else{
                            startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg, teamInfo.seat1MemberNickName)))
                        }
                    }else{
                        startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg, teamInfo.seat1MemberNickName)))
                    }
                }
            } else if (i ==1){
                // Seat 2 is left out when its id repeats the leader's, or when it is the
                // highlighted member, whose marker the second pass draws.
                if (memberIdList[1] == memberIdList[0]) {
                    continue
                }else if(memberIdList[1] == memberId){
                    continue
                }else {
                    if (mBitmapHeader[1] != null) {
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(mBitmapHeader[1],teamInfo.seat2MemberNickName)))
                    } else {
                        // In this else branch mBitmapHeader[1] is already null. The chain tries
                        // seat 2 by id, then seat 3 by bitmap or id, then seat 4, and ends with a
                        // plain icon that has no name tag.
                        if (mBitmapHeader[1] == null) {
                            if(teamInfo.seat2MemberId > 0){
                                if (localUserID == teamInfo.seat2MemberId) {
                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                    if (localSex == 0) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat2MemberNickName)
                                            )
                                        )
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)
                                            )
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)
                                        )
                                    )
                                }
                            }else{
                                if (mBitmapHeader[2] != null) {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                                } else {
                                    if (mBitmapHeader[2] == null) {
                                        if(teamInfo.seat3MemberId > 0){
                                            if (localUserID == teamInfo.seat3MemberId) {
                                                val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                if (localSex == 0) {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)
                                                        )
                                                    )
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                        )
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                    )
                                                )
                                            }
                                        }else{
                                            if (mBitmapHeader[3] != null) {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                            } else {
                                                if (mBitmapHeader[3] == null) {
                                                    if(teamInfo.seat4MemberId > 0){
                                                        if (localUserID == teamInfo.seat4MemberId) {
                                                            val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                            if (localSex == 0) {
                                                                startMarkerOptions.icon(
                                                                    BitmapDescriptorFactory.fromView(
                                                                        getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                                    )
                                                                )
                                                            } else {
                                                                startMarkerOptions.icon(
                                                                    BitmapDescriptorFactory.fromView(
                                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                    )
                                                                )
                                                            }
                                                        } else {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        }
                                                    }else{
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromResource(
                                                                R.mipmap.fun_boy_bg)
                                                        )
                                                    }
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.mipmap.fun_boy_bg)
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        if (mBitmapHeader[3] != null) {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                        } else {
                                            if (mBitmapHeader[3] == null) {
                                                if(teamInfo.seat4MemberId > 0){
                                                    if (localUserID == teamInfo.seat4MemberId) {
                                                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                        if (localSex == 0) {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        } else {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        }
                                                    } else {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    }
                                                }else{
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.mipmap.fun_boy_bg)
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromResource(
                                                        R.mipmap.fun_boy_bg)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (mBitmapHeader[2] != null) {
                                startMarkerOptions.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                            } else {
                                if (mBitmapHeader[2] == null) {
                                    if(teamInfo.seat3MemberId > 0){
                                        if (localUserID == teamInfo.seat3MemberId) {
                                            val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                            if (localSex == 0) {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)
                                                    )
                                                )
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                    )
                                                )
                                            }
                                        } else {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                )
                                            )
                                        }
                                    }else{
                                        if (mBitmapHeader[3] != null) {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                        } else {
                                            if (mBitmapHeader[3] == null) {
                                                if(teamInfo.seat4MemberId > 0){
                                                    if (localUserID == teamInfo.seat4MemberId) {
                                                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                        if (localSex == 0) {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        } else {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        }
                                                    } else {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    }
                                                }else{
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.mipmap.fun_boy_bg)
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromResource(
                                                        R.mipmap.fun_boy_bg)
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    if (mBitmapHeader[3] != null) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                    } else {
                                        if (mBitmapHeader[3] == null) {
                                            if(teamInfo.seat4MemberId > 0){
                                                if (localUserID == teamInfo.seat4MemberId) {
                                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                    if (localSex == 0) {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    } else {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    }
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                        )
                                                    )
                                                }
                                            }else{
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromResource(
                                                        R.mipmap.fun_boy_bg)
                                                )
                                            }
                                        } else {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.mipmap.fun_boy_bg)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }else if (i==2){
                // Index 2 needs the first three ids to be distinct and must not be the highlighted
                // member. Example: ids [7, 8, 9, 0] with memberId 9 skip it here, and the second
                // pass draws it instead.
                if ((memberIdList[1] == memberIdList[0]) ||   (memberIdList[2] == memberIdList[0]) || (memberIdList[2] == memberIdList[1])){
                    continue
                }else if(memberIdList[2] == memberId){
                    continue
                }else {
                    if (mBitmapHeader[2] != null) {
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                    } else {
                        if (mBitmapHeader[2] == null) {
                            if(teamInfo.seat3MemberId > 0){
                                if (localUserID == teamInfo.seat3MemberId) {
                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                    if (localSex == 0) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)
                                            )
                                        )
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                            )
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                        )
                                    )
                                }
                            }else{
                                if (mBitmapHeader[3] != null) {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                } else {
                                    if (mBitmapHeader[3] == null) {
                                        if(teamInfo.seat4MemberId > 0){
                                            if (localUserID == teamInfo.seat4MemberId) {
                                                val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                if (localSex == 0) {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                        )
                                                    )
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                        )
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                    )
                                                )
                                            }
                                        }else{
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.mipmap.fun_boy_bg)
                                            )
                                        }
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromResource(
                                                R.mipmap.fun_boy_bg)
                                        )
                                    }
                                }
                            }
                        } else {
                            if (mBitmapHeader[3] != null) {
                                startMarkerOptions.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                            } else {
                                if (mBitmapHeader[3] == null) {
                                    if(teamInfo.seat4MemberId > 0){
                                        if (localUserID == teamInfo.seat4MemberId) {
                                            val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                            if (localSex == 0) {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                    )
                                                )
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                    )
                                                )
                                            }
                                        } else {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                )
                                            )
                                        }
                                    }else{
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromResource(
                                                R.mipmap.fun_boy_bg)
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromResource(
                                            R.mipmap.fun_boy_bg)
                                    )
                                }
                            }
                        }
                    }
                }
            } else if (i==3){
                // Index 3 needs all four ids distinct and must not be the highlighted member; any
                // single repeated pair among the six comparisons skips it.
                if ((memberIdList[1] == memberIdList[0]) ||   (memberIdList[2] == memberIdList[0]) || (memberIdList[3] == memberIdList[0]) ||
                    (memberIdList[2] == memberIdList[1]) ||
                    (memberIdList[3] == memberIdList[1]) ||
                    (memberIdList[3] == memberIdList[2])){
                    continue
                }else if(memberIdList[3] == memberId){
                    continue
                }else {
                    if (mBitmapHeader[3] != null) {
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    } else {
                        if (mBitmapHeader[3] == null) {
                            if(teamInfo.seat4MemberId > 0){
                                if (localUserID == teamInfo.seat4MemberId) {
                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                    if (localSex == 0) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                            )
                                        )
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                            )
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                        )
                                    )
                                }
                            }else{
                                startMarkerOptions.icon(
                                    BitmapDescriptorFactory.fromResource(
                                        R.mipmap.fun_boy_bg)
                                )
                            }
                        } else {
                            startMarkerOptions.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.mipmap.fun_boy_bg)
                            )
                        }
                    }
                }
            }
            aMap!!.addMarker(startMarkerOptions)
        }

        // The second pass adds only the highlighted member's marker on top of the first-pass
        // markers. Nothing is cleared between the passes.
        for (m in points.indices) {
            val point = points[m]
            val startMarkerOptions = MarkerOptions()
            startMarkerOptions.anchor(0.5f, 1.0f)//设置锚点
            startMarkerOptions.position(point)//坐标
            startMarkerOptions.draggable(true)//是否可拖动

            // Only points whose seat id equals memberId get a marker here, and the name comes from
            // memberNameList at the same index.
            if(memberId == memberIdList[m]) {
                Logger.e("iiiii = " + m)
                // For m 2 or 3 the point is skipped only when an earlier seat already holds
                // memberId, so that member's marker is not drawn twice.
                if(m == 2 || m == 3){
                    if ((memberIdList[2]==memberId) && memberIdList.indexOf(memberId) < m) {
                        continue
                    }else if((memberIdList[3]==memberId) && memberIdList.indexOf(memberId) < m) {
                        continue
                    }
                }
                Logger.e("iiiii2 = " + m)

                // A downloaded avatar goes through getMyViewForMember and gets the green border.
                // Without one, the bundled icon is placed in the plain mymarker layout through
                // getMyViewForId, so only bitmap avatars are highlighted.
                if (mBitmapHeader[m] != null) {
                    startMarkerOptions.icon(
                        BitmapDescriptorFactory.fromView(
                            getMyViewForMember(mBitmapHeader[m],memberNameList[m])))
                } else {
                    if (localUserID == memberIdList[m]) {
                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                        if (localSex == 0) {
                            startMarkerOptions.icon(
                                BitmapDescriptorFactory.fromView(
                                    getMyViewForId(R.mipmap.fun_girl_bg,memberNameList[m])
                                )
                            )
                        } else {
                            startMarkerOptions.icon(
                                BitmapDescriptorFactory.fromView(
                                    getMyViewForId(R.mipmap.fun_boy_bg,memberNameList[m])
                                )
                            )
                        }
                    } else {
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyViewForId(R.mipmap.fun_boy_bg,memberNameList[m])
                            )
                        )
                    }
                }
                aMap!!.addMarker(startMarkerOptions)
            }
        }
    }

    /**
     * 地图中标记每一个团队终点
     */
    private fun showMapEndPoint(points: List<LatLng>) {
        // Adds one destination marker per point without clearing the map first, so the caller must
        // clear it (setRoutePath does). Point 0 always gets the goon_bg icon. Point i from 1 to 4
        // stands for seat i, with the leader at 1, and follows the same skip and fallback rules as
        // the start markers shifted by one. sharedPreferences here holds the current user id.
        var sharedPreferences = SharedPreferencesHelper.getInt(this, "userId")

        Logger.e("终点个数 = ${points.size}")
        for (i in points.indices) {
            Logger.e("i的值 = $i")
            var markerOption = MarkerOptions()
            var latLngEnd = points[i]
            markerOption.position(latLngEnd)
            markerOption.draggable(true)//设置Marker可拖动
            if (i == 0) {
                markerOption.icon(
                    BitmapDescriptorFactory.fromResource(
                        R.mipmap.goon_bg
                    )
                )
            } else {
                // Point 1 is the leader's destination and is never skipped. It uses the captain
                // layout like the leader's start marker.
                if (i == 1) {
                    Logger.e("队长的终点")
                    if (mBitmapHeader[0] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getCaptainMyView(
                                    mBitmapHeader[0],
                                    teamInfo.seat1MemberNickName
                                )
                            )
                        )
                    } else {
                        if (sharedPreferences == teamInfo.seat1MemberId) {
                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getCaptainMyView(
                                            R.mipmap.fun_girl_bg,
                                            teamInfo.seat1MemberNickName
                                        )
                                    )
                                )
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getCaptainMyView(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat1MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            markerOption.icon(
                                BitmapDescriptorFactory.fromView(
                                    getCaptainMyView(
                                        R.mipmap.fun_boy_bg,
                                        teamInfo.seat1MemberNickName
                                    )
                                )
                            )
                        }
                    }
                } else if (i == 2) {
                    //第一个队员的终点
                    if (memberIdList[1] == memberIdList[0]) {
                        continue
                    }
                    // Point 2 stands for seat 2 and is skipped when seat 2's id equals the
                    // leader's. When seat 2 has no avatar and is empty (id not above 0), its icon
                    // falls back to seat 3, then seat 4, then a plain icon.
                    Logger.e("第二个队员的终点")
                    if (mBitmapHeader[1] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(
                                    mBitmapHeader[1],
                                    teamInfo.seat2MemberNickName
                                )
                            )
                        )
                    } else {
                        if (mBitmapHeader[1] == null && teamInfo.seat2MemberId > 0) {//第二个队员的id>0代表有人
                            if (sharedPreferences == teamInfo.seat2MemberId) {
                                if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_girl_bg,
                                                teamInfo.seat2MemberNickName
                                            )
                                        )
                                    )
                                } else {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_boy_bg,
                                                teamInfo.seat2MemberNickName
                                            )
                                        )
                                    )
                                }
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyViewForId(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat2MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            if (mBitmapHeader[2] != null) {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(
                                            mBitmapHeader[2],
                                            teamInfo.seat3MemberNickName
                                        )
                                    )
                                )
                            } else {
                                if (mBitmapHeader[2] == null && teamInfo.seat3MemberId > 0) {
                                    if (sharedPreferences == teamInfo.seat3MemberId) {
                                        if (SharedPreferencesHelper.getInt(
                                                this,
                                                "sex"
                                            ) == 0
                                        ) {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_girl_bg,
                                                        teamInfo.seat3MemberNickName
                                                    )
                                                )
                                            )
                                        } else {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_boy_bg,
                                                        teamInfo.seat3MemberNickName
                                                    )
                                                )
                                            )
                                        }
                                    } else {
                                        markerOption.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(
                                                    R.mipmap.fun_boy_bg,
                                                    teamInfo.seat3MemberNickName
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    if (mBitmapHeader[3] != null) {
                                        markerOption.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyView(
                                                    mBitmapHeader[3],
                                                    teamInfo.seat4MemberNickName
                                                )
                                            )
                                        )
                                    } else {
                                        if (mBitmapHeader[3] == null && teamInfo.seat4MemberId > 0) {
                                            if (sharedPreferences == teamInfo.seat4MemberId) {
                                                if (SharedPreferencesHelper.getInt(
                                                        this,
                                                        "sex"
                                                    ) == 0
                                                ) {
                                                    markerOption.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(
                                                                R.mipmap.fun_girl_bg,
                                                                teamInfo.seat4MemberNickName
                                                            )
                                                        )
                                                    )
                                                } else {
                                                    markerOption.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(
                                                                R.mipmap.fun_boy_bg,
                                                                teamInfo.seat4MemberNickName
                                                            )
                                                        )
                                                    )
                                                }
                                            } else {
                                                markerOption.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(
                                                            R.mipmap.fun_boy_bg,
                                                            teamInfo.seat4MemberNickName
                                                        )
                                                    )
                                                )
                                            }
                                        } else {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.mipmap.fun_boy_bg
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (i == 3) {
                    //第2个队员的终点
                    if (memberIdList[1] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[2] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[2] == memberIdList[1]) {
                        continue
                    }
                    // Point 3 stands for seat 3 and needs the first three ids to be distinct.
                    // Example: ids [7, 8, 8, 0] skip it because seats 2 and 3 match.
                    if (mBitmapHeader[2] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(
                                    mBitmapHeader[2],
                                    teamInfo.seat3MemberNickName
                                )
                            )
                        )
                    } else {
                        if (mBitmapHeader[2] == null && teamInfo.seat3MemberId > 0) {
                            if (sharedPreferences == teamInfo.seat3MemberId) {
                                if (SharedPreferencesHelper.getInt(
                                        this,
                                        "sex"
                                    ) == 0
                                ) {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_girl_bg,
                                                teamInfo.seat3MemberNickName
                                            )
                                        )
                                    )
                                } else {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_boy_bg,
                                                teamInfo.seat3MemberNickName
                                            )
                                        )
                                    )
                                }
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyViewForId(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat3MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            if (mBitmapHeader[3] != null) {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(
                                            mBitmapHeader[3],
                                            teamInfo.seat4MemberNickName
                                        )
                                    )
                                )
                            } else {
                                if (mBitmapHeader[3] == null && teamInfo.seat4MemberId > 0) {
                                    if (sharedPreferences == teamInfo.seat4MemberId) {
                                        if (SharedPreferencesHelper.getInt(
                                                this,
                                                "sex"
                                            ) == 0
                                        ) {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_girl_bg,
                                                        teamInfo.seat4MemberNickName
                                                    )
                                                )
                                            )
                                        } else {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_boy_bg,
                                                        teamInfo.seat4MemberNickName
                                                    )
                                                )
                                            )
                                        }
                                    } else {
                                        markerOption.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(
                                                    R.mipmap.fun_boy_bg,
                                                    teamInfo.seat4MemberNickName
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromResource(
                                            R.mipmap.fun_boy_bg
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else if (i == 4) {
                    // Point 4 stands for seat 4 and is drawn only when all four ids differ.
                    if (memberIdList[1] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[2] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[3] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[2] == memberIdList[1]) {
                        continue
                    }
                    if (memberIdList[3] == memberIdList[1]) {
                        continue
                    }
                    if (memberIdList[3] == memberIdList[2]) {
                        continue
                    }
                    if (mBitmapHeader[3] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(
                                    mBitmapHeader[3],
                                    teamInfo.seat4MemberNickName
                                )
                            )
                        )
                    } else {
                        if (mBitmapHeader[3] == null && teamInfo.seat4MemberId > 0) {
                            if (sharedPreferences == teamInfo.seat4MemberId) {
                                if (SharedPreferencesHelper.getInt(
                                        this,
                                        "sex"
                                    ) == 0
                                ) {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_girl_bg,
                                                teamInfo.seat4MemberNickName
                                            )
                                        )
                                    )
                                } else {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_boy_bg,
                                                teamInfo.seat4MemberNickName
                                            )
                                        )
                                    )
                                }
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyViewForId(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat4MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            markerOption.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.mipmap.fun_boy_bg
                                )
                            )
                        }
                    }
                }
            }
            // Points past index 4 reach this line with no icon set and are added with the
            // remaining marker options.
            aMap!!.addMarker(markerOption)
        }
    }

    /**
     * Inflates a fresh marker view for BitmapDescriptorFactory.fromView. The avatar gets a 4 px
     * white border from MyBitmapUtil, and the label shows the name, or "暂无昵称" (no nickname) when
     * the name is null or empty.
     */
    fun getMyView(bitmap: Bitmap?, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.mymarker, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageBitmap(MyBitmapUtil.getInstance().borderFromBitmap(bitmap, 4.0f, Color.parseColor("#ffffff")))
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    /**
     * Same as getMyView but with the marker_member layout and a green border. Only the highlighted
     * member in the two-argument showMapStartPoint uses it.
     */
    fun getMyViewForMember(bitmap: Bitmap?, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.marker_member, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageBitmap(MyBitmapUtil.getInstance().borderFromBitmap(bitmap, 4.0f, Color.parseColor("#00ff00")))
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    /**
     * Resource-icon variant of getMyView. The bundled image is shown as it is, with no border, so
     * a member without a downloaded avatar has a plain picture on the map.
     */
    fun getMyViewForId(headId: Int, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.mymarker, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageResource(headId)
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    /**
     * marker_member variant of getMyViewForId. The bundled icon is set directly, without a border.
     */
    fun getMyViewForMemberId(headId: Int, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.marker_member, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageResource(headId)
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    /**
     * Captain layout with a 5 px white border, one pixel wider than member markers, used for the
     * leader's start and end markers.
     */
    fun getCaptainMyView(bitmap: Bitmap?, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.mymarker_captain, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageBitmap(MyBitmapUtil.getInstance().borderFromBitmap(bitmap, 5.0f, Color.parseColor("#ffffff")))
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    /**
     * Captain layout with a bundled icon and no border, used when the leader has no downloaded
     * avatar.
     */
    fun getCaptainMyView(headId: Int, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.mymarker_captain, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageResource(headId)
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    /**
     * Shows page 1, the first emoji grid, since page 0 is a blank edge page. On each selection
     * current becomes position - 1, so TCOnItemClickListener picks the matching FaceAdapter.
     * Landing on a blank edge sends the pager back: from page 0 to page 1, and from the last page
     * to the one before it. Example: two emoji groups give pages [blank, grid0, grid1, blank];
     * selecting page 3 sets current to 2 and jumps to page 2.
     */
    private fun initData() {
        mVpContains.adapter = ViewPagerAdapter(pageViews)
        mVpContains.currentItem = 1
        current = 0
        mVpContains.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) // 页卡切换后
            {
                current = position - 1
                draw_Point(position)
                if (position == pointViews!!.size - 1 || position == 0) {
                    if (position == 0) {

                        mVpContains.currentItem = position + 1

                        pointViews!![1].setBackgroundResource(R.mipmap.d2)
                    } else {
                        mVpContains.currentItem = current

                        pointViews!![current].setBackgroundResource(R.mipmap.d2)
                    }
                }

            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}

            override fun onPageScrollStateChanged(arg0: Int) {

            }
        })

    }

    //绘制游标背景
    fun draw_Point(index : Int) {
        // Starts at 1 because indicator 0 is hidden. The indicator matching index gets d2 and the
        // rest get d1. The last indicator is hidden too, so a selection of the last blank page
        // lights no visible dot.
        for (i in 1 until pointViews!!.size) {
            if (index == i) {
                pointViews!![i].setBackgroundResource(R.mipmap.d2)
            } else {
                pointViews!![i].setBackgroundResource(R.mipmap.d1)
            }
        }
    }

    //初始化游标
    private fun initPoint() {
        // Creates one 8x8 px indicator per page with 10 px side margins. The indicators for the
        // two blank edge pages are hidden, and the one for page 1 starts selected, matching
        // initData's starting page. pageViews must already be built, or `pageViews!!` throws.
        pointViews = ArrayList()
        for (i in pageViews!!.indices) {
            val imageView = ImageView(this)
            imageView.setBackgroundResource(R.mipmap.d1)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            layoutParams.leftMargin = 10
            layoutParams.rightMargin = 10
            layoutParams.width = 8
            layoutParams.height = 8
            pointLayout.addView(imageView, layoutParams)
            if (i == 0 || i == pageViews!!.size - 1) {
                imageView.visibility = View.GONE
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.mipmap.d2)
            }
            pointViews!!.add(imageView)

        }
    }

    //初始化表情
    private fun initViewPager() {

        // Builds the pages in order: a blank view, one 7-column GridView per emoji group, then a
        // closing blank view. Each grid gets its own FaceAdapter in faceAdapters, in the same
        // order as the grids. All grids use one listener type, which finds the adapter through
        // current rather than through the grid that was tapped.
        pageViews = ArrayList()
        var view = View(this@TeamChatActivity2)
        view.setBackgroundColor(0)
        pageViews!!.add(view)
        faceAdapters = ArrayList()
        for (i in emojis!!.indices) {
            val gv = GridView(this@TeamChatActivity2)
            val adapter = FaceAdapter(this@TeamChatActivity2, emojis!![i])
            faceAdapters!!.add(adapter)
            gv.adapter = adapter
            gv.onItemClickListener = TCOnItemClickListener()
            gv.numColumns = 7
            gv.setBackgroundColor(0)
            gv.horizontalSpacing = 1
            gv.verticalSpacing = 1
            gv.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            gv.cacheColorHint = 0
            gv.setPadding(5, 0, 5, 0)
            gv.selector = ColorDrawable(Color.TRANSPARENT)
            gv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gv.gravity = Gravity.CENTER
            pageViews!!.add(gv)
        }
        view = View(this@TeamChatActivity2)
        view.setBackgroundColor(0)
        pageViews!!.add(view)

    }

    /**
     * Routes every button on the screen to onClick. A finished recording is first shown in the
     * list from the local file and then uploaded; the upload thread sends the voice message only
     * when the server reports success.
     */
    override fun setOnClickListener()
    {
        findViewById<View>(R.id.send_layout).setOnClickListener(this)
        mShrinkMemberImage.setOnClickListener(this)
        findViewById<View>(R.id.tv_yue).setOnClickListener(this)
        findViewById<View>(R.id.tv_pay).setOnClickListener(this)
        findViewById<View>(R.id.share_image).setOnClickListener(this)
        findViewById<View>(R.id.voice_image).setOnClickListener(this)
        findViewById<View>(R.id.emoji_image).setOnClickListener(this)
        findViewById<View>(R.id.photo_image).setOnClickListener(this)
        findViewById<View>(R.id.location_image).setOnClickListener(this)
        findViewById<View>(R.id.pay_image).setOnClickListener(this)
        mRouteGoImage.setOnClickListener(this)
        mRouteImage.setOnClickListener(this)

        voiceBtn.setAudioFinishRecorderListener(object : AudioRecordButton.AudioFinishRecorderListener {
            override fun onFinished(seconds: Int, filePath: String) {
                Logger.e("onFinished: 录音完成，时长 = " + seconds + "路径 = "+filePath)

                sendVoiceMsg(seconds, filePath)
                loadVoice(seconds, filePath)

            }

            override fun onStart() {
            }
        })
    }

    override fun onClick(v: View?) {
        // v must be non-null, because its id is read with !!.
        when (v!!.id) {
            // The emoji and voice panels exclude each other: opening one hides the other and
            // resets that panel's flag and icon. The soft keyboard is hidden before either
            // toggles.
            R.id.emoji_image -> {
                hideSoft()
                if (enableEmoji) {
                    enableEmoji = false
                    findViewById<View>(R.id.emoji_layout).visibility = View.VISIBLE
                    enableVoice = true
                    findViewById<View>(R.id.record_voice_layout).visibility = View.GONE
                    ivVoice.setImageResource(R.drawable.team_voice)
                    ivEmoji.setImageResource(R.drawable.team_emoji_1)
                } else {
                    enableEmoji = true
                    findViewById<View>(R.id.emoji_layout).visibility = View.GONE
                    ivEmoji.setImageResource(R.drawable.team_emoji)
                }
            }
            R.id.location_image -> {
                // With the route shown, a tap recalculates it. Otherwise the start markers are
                // redrawn through the one-argument showMapStartPoint and route_go_image is shown.
                if (isRoute) {
                    presenter!!.calculateDriveRoute()
                    mRouteGoImage.visibility = View.GONE
                    mRouteImage.visibility = View.VISIBLE
                    presenter!!.onCalculateRouteSuccess()
                } else {
                    val list = presenter!!.mapStartList
                    showMapStartPoint(list)
                    mRouteImage.visibility = View.GONE
                    mRouteGoImage.visibility = View.VISIBLE
                }
            }
            R.id.pay_image -> {
                hideSoft()
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                // For car types 6 and 7, the leader opens ValuationRuleActivity with type 4. A
                // member measures the straight-line distance from the team start to its own
                // destination and opens MeteredFreeActivity with the leader as target only if that
                // distance is above 0.
                if (carType == 6 || carType == 7) {
                    if (userId == memberIdList[0]) {
                        val b = Bundle()
                        b.putInt("type", 4)
                        startActivity(ValuationRuleActivity::class.java, b)
                    } else {
                        var lat = 0.0
                        var lng = 0.0
                        // If the user's id is not among the seats, lat and lng stay 0.0, and the
                        // distance is measured to that point.
                        val len2 = memberIdList.size
                        for (i in 0 until len2) {
                            if (userId == memberIdList[i]) {
                                val latLong = seatDestination(i)
                                lat = latLong.lat
                                lng = latLong.lng
                            }
                        }
                        val mfdistance = AMapUtils.calculateLineDistance(
                            LatLng(teamInfo.fromWhereLat.toDouble(), teamInfo.fromWhereLon.toDouble()),
                                LatLng(lat, lng))

                        Logger.e("距离 = " + mfdistance)
                        // A zero distance, for example a destination equal to the team start,
                        // shows a too-close toast instead of opening payment.
                        if (mfdistance > 0) {
                            val b = Bundle()
                            b.putInt("targetId", memberIdList[0])
                            b.putFloat("distance", mfdistance)
                            b.putString("name", teamInfo.seat1MemberNickName)
                            startActivity(MeteredFreeActivity::class.java, b)
                        } else {
                            showToast("距离太近了，不能支付")
                        }
                    }
                } else {
                    // For other car types, the member's share is its straight-line distance
                    // divided by the leader's. Example: 3000 m to the member's destination and
                    // 6000 m to the leader's give routePrecent 0.5. The leader also takes this
                    // path and gets 1.0. If the leader's destination equals the start, the float
                    // division by zero gives infinity or NaN rather than an exception.
                    var lat = 0.0
                    var lng = 0.0

                    val userId = SharedPreferencesHelper.getInt(this, "userId")
                    val len2 = memberIdList.size
                    for (i in 0 until len2) {
                        if (userId == memberIdList[i]) {
                            val latLong = seatDestination(i)
                            lat = latLong.lat
                            lng = latLong.lng
                        }
                    }
                    val mfdistance = AMapUtils.calculateLineDistance(LatLng(teamInfo.fromWhereLat.toDouble(), teamInfo.fromWhereLon.toDouble()),
                            LatLng(lat, lng))
                    val routeDistance = AMapUtils.calculateLineDistance(LatLng(teamInfo.fromWhereLat.toDouble(), teamInfo.fromWhereLon.toDouble()),
                            LatLng(teamInfo.seat1MemberToWhereLat.toDouble(), teamInfo.seat1MemberToWhereLon.toDouble()))

                    val b = Bundle()
                    b.putInt("precent", mPrecent)
                    b.putInt("targetId", memberIdList[0])
                    b.putInt("carType", carType)
                    b.putDouble("routePrecent", (mfdistance / routeDistance).toDouble())
                    b.putString("name", teamInfo.seat1MemberNickName)
                    startActivity(ValuationActivity::class.java, b)
                }
            }
            // Turns the status bar black while the photo popup is open and marks the upload as
            // type 1, so compression keeps uploadIv.
            R.id.photo_image -> {
                statusBarBlack()
                uploadType = 1
                presenter!!.showPhotoPop()
            }
            // Asks the presenter for a driving route and switches the buttons. isRoute makes later
            // location_image taps recalculate instead of drawing start markers.
            R.id.route_go_image -> {
                presenter!!.calculateDriveRoute()
                mRouteGoImage.visibility = View.GONE
                mRouteImage.visibility = View.VISIBLE
                presenter!!.onCalculateRouteSuccess()
                isRoute = true
            }
            // Returns to the start-marker view. showMapStartPoint clears the route polyline and
            // end markers with aMap.clear.
            R.id.route_image -> {
                val routeList = presenter!!.mapStartList
                showMapStartPoint(routeList)
                mRouteImage.visibility = View.GONE
                mRouteGoImage.visibility = View.VISIBLE
                isRoute = false
            }
            // Trims every leading and trailing character at or below a space, so "  hi\n" becomes
            // "hi", and an all-blank input sends nothing. The message is shown as an outgoing row
            // with the local nickname and head URL before sendContentMsg puts it on the socket, so
            // the row stays whatever the socket does.
            R.id.send_layout -> {
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                val name = SharedPreferencesHelper.getString(this, "nickname")
                var content = mMessageEdit.text.toString()
                content = content.trim { it <= ' ' }
                if (content.isEmpty()) {
                    return
                }
                mMessageEdit.setText("")
                val list = ArrayList<IMMessage>()
                val message = IMMessage()
                message.content = content
                message.direction = MsgDirectionEnum.Out
                message.msgType = MsgTypeEnum.text
                message.name = name
                message.time = System.currentTimeMillis()
                message.resId = R.mipmap.team_member1
                message.headUrl = HeadImageUrl.getUrl(userId)
                list.add(message)
                // Same lazy adapter setup as setMsg, for when the user's own message is the first
                // row.
                if (mAdapter == null) {
                    mAdapter = MsgDetailAdapter(this@TeamChatActivity2, list)
                    val mLayoutManager = LinearLayoutManager(this@TeamChatActivity2)
                    mLayoutManager.stackFromEnd = true
                    mMsgList.layoutManager = mLayoutManager
                    mMsgList.adapter = mAdapter
                    mMsgList.scrollToPosition(list.size - 1)
                } else {
                    mAdapter!!.addAllLast(list)
                    mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
                }
                sendContentMsg(content)
            }
            R.id.share_image -> {
                hideSoft()
                showShare()
            }
            // Collapses or expands the content area and swaps the arrow icon to match the new
            // state.
            R.id.shrink_member_image -> {
                if (mContentLayout.visibility == View.VISIBLE) {
                    mContentLayout.visibility = View.GONE
                    mShrinkMemberImage.setImageResource(R.mipmap.team_flexible_down)
                } else {
                    mContentLayout.visibility = View.VISIBLE
                    mShrinkMemberImage.setImageResource(R.mipmap.team_flexible_up)
                }
            }
            // The leader opens ChargeActivity with the whole team. A member's flag is read from
            // mIsPayed at i - 1, since that list starts at seat 2; if unpaid, PayActivity opens
            // for request 222 with nowPrice and the leader as target. Example: a user at index 3
            // (seat 4) reads mIsPayed[2]. The leader never reaches this loop, so i is at least 1.
            R.id.tv_pay -> {
                val userId = SharedPreferencesHelper.getInt(this, "userId")

                if (userId == memberIdList[0]) {
                    val bundle = Bundle()
                    bundle.putSerializable("teamInfo", teamInfo)
                    startActivity(ChargeActivity::class.java, bundle)
                } else {
                    val userId = SharedPreferencesHelper.getInt(this, "userId")
                    val len2 = memberIdList.size
                    for (i in 0 until len2) {
                        if (userId == memberIdList[i]) {
                            if(mIsPayed[i - 1] == 1){//已经支付过了
                                Toast.makeText(this, "您已经支付过了！", Toast.LENGTH_SHORT).show()
                            }else{
                                val bundle = Bundle()
                                bundle.putString("nowPrice", nowPrice)
                                bundle.putInt("targetId", memberIdList[0])
                                bundle.putString("name", teamInfo.seat1MemberNickName)
                                startActivityForResult(PayActivity::class.java, bundle, 222)
                            }
                        }
                    }
                }
            }
            // Only the leader books a car: DateCarActivity receives the start time, the start and
            // the leader's destination with coordinates, and the stored phone number. Everyone
            // else sees a dialog, which the Handler dismisses after 1500 ms.
            R.id.tv_yue -> {
                val userId = SharedPreferencesHelper.getInt(this, "userId")
                val tel = SharedPreferencesHelper.getString(this, "tel")
                if (userId == memberIdList[0]) {
                    val bundle = Bundle()
                    bundle.putString("startTime", teamInfo.startTime)
                    bundle.putString("fromWhereLon", teamInfo.fromWhereLon)
                    bundle.putString("fromWhereLat", teamInfo.fromWhereLat)
                    bundle.putString("fromWhere", teamInfo.fromWhere)
                    bundle.putString("toWhereLon", teamInfo.seat1MemberToWhereLon)
                    bundle.putString("toWhereLat", teamInfo.seat1MemberToWhereLat)
                    bundle.putString("toWhere", teamInfo.seat1MemberToWhere)
                    bundle.putString("tel", tel)

                    startActivity(DateCarActivity::class.java, bundle)
                } else {
                    val builder = UpvoteDialog.Builder(this)
                    builder.setContent("只有队长才能约车")
                    builder.setResId(R.mipmap.dates)
                    builder.create().show()
                    val mHandler = Handler()
                    mHandler.postDelayed({ builder.setDismiss() }, 1500)
                }
            }
            // Mirror of the emoji toggle: opening the voice panel closes the emoji panel and
            // restores its icon.
            R.id.voice_image -> {
                hideSoft()
                if (enableVoice) {
                    enableVoice = false
                    findViewById<View>(R.id.record_voice_layout).visibility = View.VISIBLE
                    enableEmoji = true
                    findViewById<View>(R.id.emoji_layout).visibility = View.GONE
                    ivVoice.setImageResource(R.drawable.team_voice_1)
                    ivEmoji.setImageResource(R.drawable.team_emoji)
                } else {
                    enableVoice = true
                    findViewById<View>(R.id.record_voice_layout).visibility = View.GONE
                    ivVoice.setImageResource(R.drawable.team_voice)
                }
            }
        }
    }

    private fun getProviderResult() {
        // The cast to ContentCarKindList runs on the emitting thread and throws for any other
        // payload. Only the UI work is posted as a ProviderResultRunnable.
        providerInfoOb.subscribe(object : Consumer<Any> {
            override fun accept(result: Any?) {
                val kindList = result as ContentCarKindList
                runOnUiThread(ProviderResultRunnable(kindList))
            }
        })
    }

    /**
     * 发送聊天内容
     * @param content 发送的聊天内容
     */
    private fun sendContentMsg(content: String) {
        // The payload is userId, the stored tourId and the trimmed text from the send button.
        val textMsg = TextMsg(SharedPreferencesHelper.getInt(this, "userId"),
                SharedPreferencesHelper.getString(this, "tourId"),
                content)
        MainActivity2.getInstance()!!.socketManager.textMsg(textMsg)
    }

    /**
     * 发送聊天图片
     * @param content 发送的聊天图片地址
     */
    private fun sendImage(content: String) {
        // Reuses TextMsg, with content holding the uploaded file name passed in by loadPicture,
        // and sends it through imageMsg instead of textMsg.
        val imageMsg = TextMsg(SharedPreferencesHelper.getInt(this, "userId"),
                SharedPreferencesHelper.getString(this, "tourId"),
                content)
        MainActivity2.getInstance()!!.socketManager.imageMsg(imageMsg)

    }

    /**
     * 分享出去
     */
    private fun showShare() {
        // Configures a OnekeyShare panel with a title from resources, fixed promotional text, an
        // image and page links, and ShowShareListener as its callback, then opens it over this
        // activity.
        val oks = OnekeyShare()
        oks.setTitle(getString(R.string.share))
        oks.setTitleUrl("http://www.app-share.example/wshare.html")
        oks.setText("共享打车，新一代的拼车应用。可以线上约车也可以路边拦车，车辆类型不限，包括出租车、快车、专车、顺风车、共享汽车等")
        oks.setImageUrl("http://images.example/taxiplus.png")
        oks.setUrl("http://www.app-share.example/wshare.html")
        oks.setSite(getString(R.string.app_name))
        oks.setSiteUrl("http://www.app-share.example/wshare.html")

        oks.setCallback(ShowShareListener())
        // 启动分享GUI
        oks.show(this)
    }

    /**
     * A back press never closes the screen directly. It shows a dim, title-less dialog whose
     * confirm button sends the leave request; cancel only dismisses it. The leave result arrives
     * on goOutTeamOb and is handled by GoOutTeamResultTask.
     */
    private fun showExitDialog() {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val view = View.inflate(this, R.layout.dialog_is_exit, null) as LinearLayout
        dialog.setContentView(view)
        val btnSure = view.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goOutTeam()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 退出车队
     */
    private fun goOutTeam() {
        // Sends userId and the stored tourId as the leave request and shows a progress dialog
        // until the result task handles the reply.
        val findOldTeam = FindOldTeam(SharedPreferencesHelper.getInt(this, "userId"),
                SharedPreferencesHelper.getString(this, "tourId"))
        MainActivity2.getInstance()!!.socketManager.goOutTeam(findOldTeam)
        showProgressDialog("", true)
    }

    private fun goOutTeamResult() {
        // Subscribed once from initWidget, so the leave reply is handled whenever it arrives.
        goOutTeamOb.subscribe(GoOutTeamResultConsumer(this))
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * 设置过滤条件
     */
    internal fun setFilterInfo() {
        // Shows the progress dialog and subscribes once for the set-filter reply.
        // SetFilterResultRunnable closes the dialog on both success and failure.
        SharedPreferencesHelper.getInt(this, "userId")
        SharedPreferencesHelper.getString(this, "tourId")
        SharedPreferencesHelper.getString(this, "nickname")
        showProgressDialog("", true)
        setFilterResult()
    }

    private fun setFilterResult() {
        if (setFilterResultSubscribed) return
        setFilterResultSubscribed = true
        // Guarded by setFilterResultSubscribed, so repeated filter changes share one consumer.
        setFilterInfoOb.subscribe(SetFilterResultConsumer(this))
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoft() {
        // Uses the message field's token, unlike keyHind, which uses the decor view's token.
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mMessageEdit.windowToken, 0)
    }

    override fun initMap(savedInstanceState: Bundle?) {
        // Creates the map view with the saved state and takes its AMap. aMap stays null until this
        // or onCreate has run.
        mMapView.onCreate(savedInstanceState)
        aMap = mMapView.map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // mMapView is lateinit, so findViewsById must have bound it inside super.onCreate, or this
        // line throws. Both this method and initMap call mMapView.onCreate and assign aMap.
        super.onCreate(savedInstanceState)
        mMapView.onCreate(savedInstanceState)
        aMap = mMapView.map
    }

    /**
     * The casts throw if the layout lacks an id or holds a different view type. register() runs
     * last, so every observable field exists before any subscribe call.
     */
    override fun findViewsById() {
        mStartText = findViewById<View>(R.id.start_text) as TextView
        mTvPay = findViewById<View>(R.id.tv_pay) as TextView
        mEndText = findViewById<View>(R.id.end_text) as TextView
        mMessageEdit = findViewById<View>(R.id.message_edit) as EditText
        mRouteImage = findViewById<View>(R.id.route_image) as ImageView
        mRouteGoImage = findViewById<View>(R.id.route_go_image) as ImageView
        mMsgList = findViewById<View>(R.id.msg_list) as RecyclerView
        mMenberList = findViewById<View>(R.id.member_list) as RecyclerView
        mMapView = findViewById<View>(R.id.map_view) as CPMapView
        mMapLayout = findViewById<View>(R.id.map_layout) as RelativeLayout
        mContentLayout = findViewById<View>(R.id.content_layout) as RelativeLayout
        mShrinkMemberImage = findViewById<View>(R.id.shrink_member_image) as ImageView
        mVpContains = findViewById<View>(R.id.vp_contains) as ViewPager
        pointLayout = findViewById<View>(R.id.iv_image) as LinearLayout
        voiceBtn = findViewById<View>(R.id.voice_btn) as AudioRecordButton
        ivVoice = findViewById<View>(R.id.iv_voice) as ImageView
        ivEmoji = findViewById<View>(R.id.iv_emoji) as ImageView
        register()
    }

    /**
     * Each tag here must match the tag given to unRegister in onDestroy, so that the same
     * Observable is released.
     */
    private fun register() {
        teamInfoOb = RxBus.getInstance().register(1201) // APP_TOUR_AUTO_MATCH
        oldTeamInfoOb = RxBus.getInstance().register(1202) // APP_TOUR_GET_TOUR
        teamInfoUpdateOb = RxBus.getInstance().register(2001) // SERVER_TOUR_UPDATE_INFO
        teamStartOb = RxBus.getInstance().register(1211) // APP_TOUR_STARTUP
        filterInfoOb = RxBus.getInstance().register(1204) // APP_TOUR_GET_FILTER
        setFilterInfoOb = RxBus.getInstance().register(1203) // APP_TOUR_SET_FILTER
        goOutTeamOb = RxBus.getInstance().register(1210) // APP_TOUR_LEAVE
        closeMemberOb = RxBus.getInstance().register(1207) // APP_TOUR_LEADER_CLOSE_SEAT
        openMemberOb = RxBus.getInstance().register(1208) // APP_TOUR_LEADER_OPEN_SEAT
        deleteMemberOb = RxBus.getInstance().register(1206) // APP_TOUR_LEADER_DEL_MEMBER
        textMsgOb = RxBus.getInstance().register(3004) // APP_CHAT_TEXT
        imageMsgOb = RxBus.getInstance().register(3005) // APP_CHAT_IMAGE
        voiceMsgOb = RxBus.getInstance().register(3006) // APP_CHAT_VOICE
        offlineMsgOb = RxBus.getInstance().register(3007) // APP_CHAT_OFFLINE_MSGS
        dissolveTeamOb = RxBus.getInstance().register(2003) // SERVER_TOUR_DEL
        addMemberOb = RxBus.getInstance().register(1209) // APP_TOUR_MORE_MEMBER
        payMoneyOb = RxBus.getInstance().register(2002) // SERVER_PAY_MONEY
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_team_chat2
    }

    /**
     * For the gallery only the returned data matters; a result without data or URI returns here.
     * The URI is resolved to a file path through the MediaStore DATA column, falling back to the
     * URI's own path, and the file is then compressed and uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data == null) {
                return
            }
            val uri = data.data ?: return
            var path: String? = null
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            // A query that throws counts as no cursor, so the path falls back to uri.path.
            val cursor = try {
                managedQuery(uri, proj, null, null, null)
            } catch (e: Exception) {
                null
            }
            if (cursor != null) {
                val column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                // getColumnIndex returns -1 when the column is absent, which leaves path null and
                // triggers the uri.path fallback.
                if (column_index >= 0) {
                    path = cursor.getString(column_index)
                }

                try {
                    // Build.VERSION.SDK is the API level as a string; the cursor is closed here
                    // only below API 14.
                    if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                        cursor.close()
                    }
                } catch (e: Exception) {
                }
            }
            if (TextUtils.isEmpty(path)) {
                path = uri.path
            }

            if (!TextUtils.isEmpty(path)) {
                compression(path)
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // Reads the photo back from the /dache/ folder under img_name. When its stored angle
            // is 90, 180 or 270, it is rotated upright and written back over the same file before
            // compression. Any other angle, including 0, is compressed as it is. A failed save or
            // read shows a toast and uploads nothing.
            if (resultCode == Activity.RESULT_OK) {
                val fileName = Environment.getExternalStorageDirectory().toString() + "/dache/" + img_name
                val degree = MyBitmapUtil.getBitmapDegree(fileName)
                Logger.e("拍照得到图片的角度：" + degree.toString())
                if (degree == 90 || degree == 180 || degree == 270) {
                    try {
                        val bmp = MyBitmapUtil.rotateBitmapByDegree(MyBitmapUtil.getFileBitmap(File(fileName)), degree)
                        if (MyBitmapUtil.saveBitmapFile(bmp, File(fileName))) {
                            compression(fileName)
                        } else {
                            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    compression(fileName)
                }
            }
        } else if (requestCode == 222 && resultCode == 333) {
            // PayActivity returning 333 for request 222 triggers a team refresh through the
            // guarded old-team consumer, which brings in the new paid flags.
            val userId = SharedPreferencesHelper.getInt(this, "userId")
            val tourId = SharedPreferencesHelper.getString(this, "tourId")
            val findr = FindOldTeam(userId, tourId)
            oldTeamInfoResults()
            MainActivity2.getInstance()!!.socketManager.findOldTeam(findr)
        }
    }

    /**
     * CusLoanUtils.compression gives the compressed file path, or null, in which case nothing
     * happens. The path is shown in the list first and then uploaded by loadPicture.
     */
    fun compression(path: String?) {
        Logger.e("path = $path")
        val uri = CusLoanUtils.compression(this, path)
        uri?.let {
            Logger.e("compressLocalPath = $it")
            val imageItem = CusloanUploadImageItem()
            imageItem.filePath = it
            sendImageMsg(it)
            if (uploadType == 1) {
                uploadIv = imageItem
            }
            loadPicture(imageItem)
        }
    }

    /**
     * 上传图片
     */
    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        // Uploads on a new thread. The string "1" from FileImageUpload means success, and only
        // then is the file name sent as an image message. isUploading is set here and cleared in
        // both outcomes.
        isUploading = true
        val imageFile = File(imageItem.filePath)
        Logger.e("上传文件名 = " + imageFile.name)
        Thread {
            if ("1" == FileImageUpload.uploadFile(imageFile, "http://" + Constants.HOST + "/imagemsg")) {
                sendImage(imageFile.name)
                Logger.e("上传成功~！")
                isUploading = false
            } else {
                Logger.e("上传失败~！")
                isUploading = false
            }
        }.start()
    }

    /**
     * 上传语音
     */
    private fun loadVoice(voiceTime: Int, filePath: String) {
        // Same pattern for audio: when the upload returns "1", the file name and duration go out
        // through sendVoice. A failed upload sends no message, but the local row added by
        // sendVoiceMsg stays in the list.
        val imageFile = File(filePath)
        Logger.e("上传语音名 = " + imageFile.name)
        Thread {
            if ("1" == FileAudioUpload.uploadFile(imageFile, "http://" + Constants.HOST + "/voicemsg")) {
                sendVoice(voiceTime, imageFile.name)
                Logger.e("上传成功~！")
                isUploading = false
            } else {
                Logger.e("上传失败~！")
                isUploading = false
            }
        }.start()
    }

    /**
     * 消息提示
     */
    private fun sendImageMsg(imageUrl: String) {
        // Shows an outgoing image in the list, with the local compressed path as imageUrl. The row
        // appears before the upload finishes and stays if the upload fails.
        val activity = this@TeamChatActivity2
        val username = SharedPreferencesHelper.getString(this@TeamChatActivity2, "nickname")
        val userId = SharedPreferencesHelper.getInt(activity, "userId")
        val msgList = ArrayList<IMMessage>()
        val imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.image
        imMessage.name = username
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        imMessage.resId = R.mipmap.team_member1
        imMessage.imageUrl = imageUrl
        imMessage.time = System.currentTimeMillis()
        msgList.add(imMessage)
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(activity, msgList)
            val llManager = LinearLayoutManager(activity)
            llManager.stackFromEnd = true
            mMsgList.layoutManager = llManager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(msgList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * 消息提示
     */
    private fun sendVoiceMsg(voiceTime: Int, voiceUrl: String) {
        // Shows an outgoing voice row carrying the local file path and the duration in seconds,
        // with the same lazy adapter setup as the other echoes.
        val activity = this@TeamChatActivity2
        val userId = SharedPreferencesHelper.getInt(activity, "userId")
        val username = SharedPreferencesHelper.getString(activity, "nickname")
        val imageFile = File(voiceUrl)
        Logger.e("语音文件名 = " + imageFile.name)
        val msgList = ArrayList<IMMessage>()
        val imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.audio
        imMessage.name = username
        imMessage.resId = R.mipmap.team_member1
        imMessage.voiceUrl = voiceUrl
        imMessage.voiceTime = voiceTime
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        imMessage.time = System.currentTimeMillis()
        msgList.add(imMessage)
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(activity, msgList)
            val llManager = LinearLayoutManager(activity)
            llManager.stackFromEnd = true
            mMsgList.layoutManager = llManager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(msgList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * 上传语音成功发送语音链接
     */
    private fun sendVoice(voiceTime: Int, content: String) {
        // Sends the uploaded file name, not the local path, together with the duration in seconds.
        val activity = this@TeamChatActivity2
        val userId = SharedPreferencesHelper.getInt(activity, "userId")
        val tourId = SharedPreferencesHelper.getString(activity, "tourId")
        val voiceMsg = VoiceMsg(userId, tourId, content, voiceTime)
        MainActivity2.getInstance()!!.socketManager.voiceMsg(voiceMsg)
    }

    /**
     * Finds the adapter through current rather than through the grid that was tapped, so current
     * must match the page on screen.
     */
    private inner class TCOnItemClickListener : AdapterView.OnItemClickListener {

        /**
         * The delete icon erases the character before the cursor, or a whole bracketed face code
         * when that character is "]". Every other icon appends its face span built by
         * FaceConversionUtil at the end of the text.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val faceAdapter = faceAdapters!![current]
            val emoji = faceAdapter.getItem(position) as ChatEmoji
            // A tap on the delete icon also reaches the append step below, which adds nothing when
            // the icon's character is empty.
            if (emoji.id == R.drawable.face_del_icon) {
                val index = mMessageEdit.selectionStart
                val text = mMessageEdit.text.toString()
                if (index > 0) {
                    // substring(index - 1, index) is the character before the cursor, so it equals
                    // "]" whenever the cursor sits right after a "]". For example, with "hi[smile]" and
                    // the cursor at 9, delete(2, 9) leaves "hi".
                    val sub = text.substring(index - 1, index)
                    if ("]" == sub) {
                        // lastIndexOf searches back from the "]" for the "[" that opens the same
                        // code.
                        val start = text.lastIndexOf("[", index - 1)
                        mMessageEdit.text.delete(start, index)
                        return
                    }
                    mMessageEdit.text.delete(index - 1, index)
                }
            }
            if (!TextUtils.isEmpty(emoji.character)) {
                val spannableString = FaceConversionUtil.getInstace()
                        .addFace(applicationContext, emoji.id, emoji.character)
                mMessageEdit.append(spannableString)
            }
        }
    }

    /**
     * Runs on whichever thread RxBus emits on. The cast throws for any payload other than
     * ContentTeamInfo, and the UI work is posted to the main thread.
     */
    class AddMemberResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(o: Any?) {
            val contentTeamInfo = o as ContentTeamInfo
            activity.runOnUiThread(AddMemberResultRunnable(this, contentTeamInfo))
        }
    }

    class AddMemberResultRunnable(private val consumer: AddMemberResultConsumer,
                                  private val contentTeamInfo: ContentTeamInfo) : Runnable {

        /**
         * A null or non-zero code shows a toast that the group has already left and cannot take
         * more members. Otherwise the team and all derived lists are rebuilt and the avatars are
         * fetched in the background. setData refreshes the screen at once, before the avatars
         * arrive.
         */
        override fun run() {
            val responseFlag = contentTeamInfo.code
            if (null == responseFlag || responseFlag != 0) {
                consumer.activity.showToast("小组已出发，不能携带队员")
                return
            }
            // A null content returns here and leaves the activity unchanged.
            consumer.activity.teamInfo = contentTeamInfo.content ?: return
            // Holds four ids in seat order. memberNameList, mFopList and mDistance follow the same
            // order, while the paid and price lists cover only seats 2 to 4.
            consumer.activity.memberIdList = Arrays.asList(consumer.activity.teamInfo.seat1MemberId,
                    consumer.activity.teamInfo.seat2MemberId, consumer.activity.teamInfo.seat3MemberId, consumer.activity.teamInfo.seat4MemberId)
            consumer.activity.memberNameList = Arrays.asList(consumer.activity.teamInfo.seat1MemberNickName,
                    consumer.activity.teamInfo.seat2MemberNickName, consumer.activity.teamInfo.seat3MemberNickName, consumer.activity.teamInfo.seat4MemberNickName)
            consumer.activity.mFopList = Arrays.asList(consumer.activity.teamInfo.seat1FeeOffPercent,
                    consumer.activity.teamInfo.seat2FeeOffPercent, consumer.activity.teamInfo.seat3FeeOffPercent, consumer.activity.teamInfo.seat4FeeOffPercent)
            consumer.activity.mDistance = Arrays.asList(consumer.activity.teamInfo.seat1MemberDistance,
                    consumer.activity.teamInfo.seat2MemberDistance, consumer.activity.teamInfo.seat3MemberDistance, consumer.activity.teamInfo.seat4MemberDistance)
            consumer.activity.mIsPayed = Arrays.asList(consumer.activity.teamInfo.seat2Payed,
                    consumer.activity.teamInfo.seat3Payed, consumer.activity.teamInfo.seat4Payed)
            consumer.activity.mNewPriceList = Arrays.asList(consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice,
                     consumer.activity.teamInfo.seat4NewPrice)
            consumer.activity.mOldPriceList = Arrays.asList(consumer.activity.teamInfo.seat2OldPrice,
                    consumer.activity.teamInfo.seat3OldPrice, consumer.activity.teamInfo.seat4OldPrice)
            // Unlike TeamInfoResultsConsumer, this handler does not clear latLongMeberList, so
            // these destinations are added after any it already holds. Seat 1's coordinates must
            // parse; seats 2 to 4 are added only when their latitude is non-empty.
            var ll = LatLong()
            ll.lat = consumer.activity.teamInfo.seat1MemberToWhereLat.toDouble()
            ll.lng = consumer.activity.teamInfo.seat1MemberToWhereLon.toDouble()
            consumer.activity.latLongMeberList.add(ll)
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
                ll = LatLong()
                ll.lat = consumer.activity.teamInfo.seat2MemberToWhereLat.toDouble()
                ll.lng = consumer.activity.teamInfo.seat2MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(ll)
            }
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
                ll = LatLong()
                ll.lat = consumer.activity.teamInfo.seat3MemberToWhereLat.toDouble()
                ll.lng = consumer.activity.teamInfo.seat3MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(ll)
            }
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
                ll = LatLong()
                ll.lat = consumer.activity.teamInfo.seat4MemberToWhereLat.toDouble()
                ll.lng = consumer.activity.teamInfo.seat4MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(ll)
            }
            // Head images are downloaded off the UI thread
            Thread(Runnable {
                // The four downloads run one after another on this thread, and makeRoundCorner
                // rounds each picture. The marker code treats a null entry as no avatar.
                val headers = listOf(
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3])))
                )
                // mBitmapHeader is replaced and the markers redrawn only on the UI thread, after
                // all four downloads have returned.
                consumer.activity.runOnUiThread {
                    consumer.activity.mBitmapHeader = headers
                    consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
                }
            }).start()
            // Runs before the avatar thread finishes, so the labels and member list update while
            // the map still shows the previous avatars.
            consumer.activity.setData(consumer.activity.teamInfo)
        }
    }

    class CloseMemberResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(o: Any?) {
            val contentTeamInfo = o as ContentTeamInfo
            activity.runOnUiThread(CloseMemberResultRunnable(this, contentTeamInfo))
        }
    }

    class CloseMemberResultRunnable(private val consumer: CloseMemberResultConsumer,
                                    private val contentTeamInfo: ContentTeamInfo) : Runnable {

        /**
         * A failed code is ignored without a message. On success only teamInfo is replaced before
         * setData; memberIdList and the other derived lists keep the values from the previous
         * reply.
         */
        override fun run() {
            val responseFlag = contentTeamInfo.code
            if (null == responseFlag || responseFlag != 0) {
                return
            }
            consumer.activity.teamInfo = contentTeamInfo.content ?: return
            consumer.activity.setData(consumer.activity.teamInfo)
        }
    }

    class DeleteMemberResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        /**
         * The cast throws for any payload other than ContentTeamInfo. The work is posted to the UI
         * thread like the other member-action consumers.
         */
        override fun accept(o: Any?) {
            val contentTeamInfo = o as ContentTeamInfo
            activity.runOnUiThread(DeleteMemberResultRunnable(this, contentTeamInfo))
        }
    }

    class DeleteMemberResultRunnable(private val consumer: DeleteMemberResultConsumer,
                                     private val contentTeamInfo: ContentTeamInfo) : Runnable {

        /**
         * Same rebuild as the add-member handler, but a null or non-zero code is ignored without a
         * toast.
         */
        override fun run() {
            val responseFlag = contentTeamInfo.code
            if (null == responseFlag || responseFlag != 0) {
                return
            }
            consumer.activity.teamInfo = contentTeamInfo.content ?: return
            consumer.activity.memberIdList = Arrays.asList(consumer.activity.teamInfo.seat1MemberId,
                    consumer.activity.teamInfo.seat2MemberId, consumer.activity.teamInfo.seat3MemberId,
                    consumer.activity.teamInfo.seat4MemberId)
            consumer.activity.memberNameList = Arrays.asList(consumer.activity.teamInfo.seat1MemberNickName,
                    consumer.activity.teamInfo.seat2MemberNickName, consumer.activity.teamInfo.seat3MemberNickName,
                    consumer.activity.teamInfo.seat4MemberNickName)
            consumer.activity.mFopList = Arrays.asList(consumer.activity.teamInfo.seat1FeeOffPercent,
                    consumer.activity.teamInfo.seat2FeeOffPercent, consumer.activity.teamInfo.seat3FeeOffPercent,
                    consumer.activity.teamInfo.seat4FeeOffPercent)
            consumer.activity.mDistance = Arrays.asList(consumer.activity.teamInfo.seat1MemberDistance,
                    consumer.activity.teamInfo.seat2MemberDistance, consumer.activity.teamInfo.seat3MemberDistance,
                    consumer.activity.teamInfo.seat4MemberDistance)
            consumer.activity.mIsPayed = Arrays.asList(consumer.activity.teamInfo.seat2Payed,
                    consumer.activity.teamInfo.seat3Payed, consumer.activity.teamInfo.seat4Payed)
            consumer.activity.mNewPriceList = Arrays.asList(consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice,
                    consumer.activity.teamInfo.seat4NewPrice)
            consumer.activity.mOldPriceList = Arrays.asList(consumer.activity.teamInfo.seat2OldPrice,
                    consumer.activity.teamInfo.seat3OldPrice, consumer.activity.teamInfo.seat4OldPrice)
            var ll = LatLong()
            ll.lat = consumer.activity.teamInfo.seat1MemberToWhereLat.toDouble()
            ll.lng = consumer.activity.teamInfo.seat1MemberToWhereLon.toDouble()
            consumer.activity.latLongMeberList.add(ll)
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
                ll = LatLong()
                ll.lat = consumer.activity.teamInfo.seat2MemberToWhereLat.toDouble()
                ll.lng = consumer.activity.teamInfo.seat2MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(ll)
            }
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
                ll = LatLong()
                ll.lat = consumer.activity.teamInfo.seat3MemberToWhereLat.toDouble()
                ll.lng = consumer.activity.teamInfo.seat3MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(ll)
            }
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
                ll = LatLong()
                ll.lat = consumer.activity.teamInfo.seat4MemberToWhereLat.toDouble()
                ll.lng = consumer.activity.teamInfo.seat4MemberToWhereLon.toDouble()
                consumer.activity.latLongMeberList.add(ll)
            }
            // Head images are downloaded off the UI thread
            Thread(Runnable {
                val headers = listOf(
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3])))
                )
                consumer.activity.runOnUiThread {
                    consumer.activity.mBitmapHeader = headers
                    consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
                }
            }).start()
            consumer.activity.setData(consumer.activity.teamInfo)
        }
    }

    /**
     * Posts DissolveTeamResultTask with the ContentNo payload to the UI thread; the cast throws
     * for any other type.
     */
    internal class DissolveTeamResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

        override fun accept(o: Any?) {
            val contentNo = o as ContentNo
            activity.runOnUiThread(DissolveTeamResultTask(activity, contentNo))

        }
    }

    /**
     * Logs the raw payload, then posts FilterResultTask with the cast ContentFilterInfo.
     */
    internal class FilterResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

        override fun accept(o: Any?) {

            Logger.e("filterInfo = $o")
            val filterInfo = o as ContentFilterInfo
            activity.runOnUiThread(FilterResultTask(activity, filterInfo))
        }
    }

    /**
     * Posts GoOutTeamResultTask with the ContentVo reply to the leave request.
     */
    internal class GoOutTeamResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

        override fun accept(o: Any?) {
            val contentVo = o as ContentVo
            activity.runOnUiThread(GoOutTeamResultTask(activity, contentVo))
        }
    }

    /**
     * Posts OpenMemberResultTask with the reopened team's ContentTeamInfo.
     */
    internal class OpenMemberResultConsumer(private val activity: TeamChatActivity2) : Consumer<Any?> {

        override fun accept(o: Any?) {
            val contentTeamInfo = o as ContentTeamInfo
            activity.runOnUiThread(OpenMemberResultTask(activity, contentTeamInfo))

        }
    }

    internal class PayMoneyResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(o: Any?) {
            // A non-PaySuccessBack event throws here; UI work is posted to the main thread.
            val contentVo = o as PaySuccessBack
            activity.runOnUiThread(PayMoneyResultRunnable(this, contentVo))
        }
    }

    internal class PayMoneyResultRunnable(private val consumer: PayMoneyResultConsumer,
                                          private val contentVo: PaySuccessBack) : Runnable {

        /**
         * Only code 0 does anything: the team is fetched again through the guarded old-team
         * consumer, and a dialog shows the payer's name and fee. content must be non-null in that
         * case.
         */
        override fun run() {

            if (contentVo.code == 0) {
                val userId = SharedPreferencesHelper.getInt(consumer.activity, "userId")
                val tourId = SharedPreferencesHelper.getString(consumer.activity, "tourId")
                val findOldTeam = FindOldTeam(userId, tourId)
                consumer.activity.oldTeamInfoResults()
                MainActivity2.getInstance()!!.socketManager.findOldTeam(findOldTeam)

                consumer.activity.showPayDialog("${contentVo.content!!.payerName}向您支付了合乘费¥${contentVo.content!!.fee}元")
            }
        }
    }

    internal class ReceiveImageMsgConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(o: Any?) {
            // A non-ContentSingleTextMsg event throws here; the lookup runs on the UI thread.
            val contentTextMsg = o as ContentSingleTextMsg
            activity.runOnUiThread(ReceiveImageMsgRunnable(this, contentTextMsg))
        }
    }

    internal class ReceiveImageMsgRunnable(private val consumer: ReceiveImageMsgConsumer,
                                           private val contentTextMsg: ContentSingleTextMsg) : Runnable {

        override fun run() {

            // Content is required; a message without it is dropped before the sender lookup.
            val content = contentTextMsg.content ?: return
            // Look up the sender's nickname among the team members
            var teamMemberName: String? = null
            // A message whose sender id is not in memberIdList is dropped. A match passes the
            // content, flag 1 and the sender's nickname to obtainMsgTeam. break stops at the first
            // seat holding that id.
            val size = consumer.activity.memberIdList.size
            for (i in 0 until size) {
                if (content.userId == consumer.activity.memberIdList[i]) {
                    teamMemberName = consumer.activity.memberNameList[i]
                    consumer.activity.presenter!!.obtainMsgTeam(content, 1, teamMemberName)
                    break
                }
            }

        }
    }

    internal class ReceiveTextMsgConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(o: Any?) {
            // A non-ContentSingleTextMsg event throws here; the lookup runs on the UI thread.
            val contentTextMsg = o as ContentSingleTextMsg
            activity.runOnUiThread(ReceiveTextMsgRunnable(this, contentTextMsg))
        }
    }

    internal class ReceiveTextMsgRunnable(private val consumer: ReceiveTextMsgConsumer,
                                          private val contentTextMsg: ContentSingleTextMsg) : Runnable {

        override fun run() {

            val content = contentTextMsg.content ?: return
            // Look up the sender's nickname among the team members
            var teamMemberName: String? = null
            // Same lookup as the image path but with flag 0. A text message from an id outside the
            // current seats never reaches the presenter.
            val size = consumer.activity.memberIdList.size
            for (i in 0 until size) {
                if (content.userId == consumer.activity.memberIdList[i]) {
                    teamMemberName = consumer.activity.memberNameList[i]
                    consumer.activity.presenter!!.obtainMsgTeam(content, 0, teamMemberName)
                    break
                }
            }
        }
    }

    internal class ReceiveVoiceMsgConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(o: Any?) {
            // A non-GroupVoiceMsg event throws here; playback is started from the UI thread.
            val contentTextMsg = (o as GroupVoiceMsg).content
            activity.runOnUiThread(ReceiveVoiceMsgRunnable(this, contentTextMsg))
        }
    }

    internal class ReceiveVoiceMsgRunnable(private val consumer: ReceiveVoiceMsgConsumer,
                                           private val contentVoiceMsg: SingleVoiceMsg) : Runnable {

        override fun run() {
            // A voice message without content is dropped before the sender lookup.
            if (contentVoiceMsg.content == null) {
                return
            }

            val size = consumer.activity.memberIdList.size

            // Only messages from a known team member are played
            for (i in 0 until size) {
                if (consumer.activity.memberIdList[i] == contentVoiceMsg.userId) {
                    consumer.activity.presenter!!.audioMsg(contentVoiceMsg, consumer.activity.memberNameList[i])

                    break
                }
            }
        }
    }

    internal class SetFilterResultConsumer(val activity: TeamChatActivity2) : Consumer<Any> {

        /**
         * The cast throws for any payload other than ContentTeamInfo; the result is posted to the
         * UI thread.
         */
        override fun accept(o: Any?) {
            val contentTeamInfo = o as ContentTeamInfo
            activity.runOnUiThread(SetFilterResultRunnable(this, contentTeamInfo))
        }
    }

    internal class SetFilterResultRunnable(private val consumer: SetFilterResultConsumer,
                                           private val contentTeamInfo: ContentTeamInfo) : Runnable {

        override fun run() {
            // A null or non-zero code counts as failure.
            if (contentTeamInfo.code == null || contentTeamInfo.code != 0) {
                consumer.activity.closeProgressDialog()
                // The failure toast appends content to "设置失败：" (setting failed) and leaves the
                // team unchanged.
                consumer.activity.showToast("设置失败：" + contentTeamInfo.content)
                return
            }

            consumer.activity.closeProgressDialog()
            Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
            // Same rebuild as the team-info handler, except that destinations are appended without
            // clearing latLongMeberList first.
            consumer.activity.teamInfo = contentTeamInfo.content ?: return
            consumer.activity.memberIdList = listOf(consumer.activity.teamInfo.seat1MemberId, consumer.activity.teamInfo.seat2MemberId, consumer.activity.teamInfo.seat3MemberId, consumer.activity.teamInfo.seat4MemberId)
            consumer.activity.memberNameList = listOf(consumer.activity.teamInfo.seat1MemberNickName, consumer.activity.teamInfo.seat2MemberNickName, consumer.activity.teamInfo.seat3MemberNickName, consumer.activity.teamInfo.seat4MemberNickName)

            consumer.activity.mFopList = listOf(consumer.activity.teamInfo.seat1FeeOffPercent, consumer.activity.teamInfo.seat2FeeOffPercent, consumer.activity.teamInfo.seat3FeeOffPercent, consumer.activity.teamInfo.seat4FeeOffPercent)

            consumer.activity.mDistance = listOf(consumer.activity.teamInfo.seat1MemberDistance, consumer.activity.teamInfo.seat2MemberDistance, consumer.activity.teamInfo.seat3MemberDistance, consumer.activity.teamInfo.seat4MemberDistance)

            consumer.activity.mIsPayed = listOf(consumer.activity.teamInfo.seat2Payed, consumer.activity.teamInfo.seat3Payed, consumer.activity.teamInfo.seat4Payed)
            consumer.activity.mNewPriceList = listOf(consumer.activity.teamInfo.seat2NewPrice, consumer.activity.teamInfo.seat3NewPrice, consumer.activity.teamInfo.seat4NewPrice)
            consumer.activity.mOldPriceList = listOf(consumer.activity.teamInfo.seat2OldPrice, consumer.activity.teamInfo.seat3OldPrice, consumer.activity.teamInfo.seat4OldPrice)

            var latLong: LatLong? = LatLong()
            latLong!!.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat1MemberToWhereLat)
            latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat1MemberToWhereLon)
            consumer.activity.latLongMeberList.add(latLong)
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat2MemberToWhereLat)) {
                latLong = LatLong()
                latLong.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat2MemberToWhereLat)
                latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat2MemberToWhereLon)
                consumer.activity.latLongMeberList.add(latLong)
            }
            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat3MemberToWhereLat)) {
                latLong = LatLong()
                latLong.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat3MemberToWhereLat)
                latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat3MemberToWhereLon)
                consumer.activity.latLongMeberList.add(latLong)
            }

            if (!TextUtils.isEmpty(consumer.activity.teamInfo.seat4MemberToWhereLat)) {
                latLong = LatLong()
                latLong.lat = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat4MemberToWhereLat)
                latLong.lng = java.lang.Double.parseDouble(consumer.activity.teamInfo.seat4MemberToWhereLon)
                consumer.activity.latLongMeberList.add(latLong)
            }

            // Head images are downloaded off the UI thread
            Thread(Runnable {
                val headers = listOf(MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[0]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[1]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[2]))),
                        MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(consumer.activity.memberIdList[3]))))

                // This is posted to the UI thread, only after every image fetch returns.
                consumer.activity.runOnUiThread {
                    consumer.activity.mBitmapHeader = headers
                    consumer.activity.showMapStartPoint(consumer.activity.presenter!!.mapStartList)
                }
            }).start()

            Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = " + consumer.activity.teamInfo.tourId)
            // Storing tourId sends later launches of this screen down the existing-team path in
            // initWidget, and requestOfflineMsg reads it right after.
            SharedPreferencesHelper.putString(consumer.activity, "tourId", consumer.activity.teamInfo.tourId)
            consumer.activity.requestOfflineMsg()

            consumer.activity.setData(consumer.activity.teamInfo)

            // popWindow is assigned in initWidget, so the !! holds once that method has run.
            consumer.activity.popWindow!!.dismiss()
            Toast.makeText(consumer.activity, "设置成功", Toast.LENGTH_SHORT).show()
        }
    }

    class TeamInfoResultsConsumer(private val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(any: Any?) {
            Logger.e("teamInfo = $any")
            val contentTeamInfo = any as ContentTeamInfo
            // Handles the reply to a new-team match. On code 0 it rebuilds every per-seat list,
            // refills the destinations, fetches the avatars, stores tourId, requests offline
            // messages and calls setData.
            activity.runOnUiThread {
                // A null or nonzero code only closes the progress dialog and changes nothing else.
                if (contentTeamInfo.code != null && contentTeamInfo.code == 0) {

                    activity.closeProgressDialog()

                    Logger.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
                    if (contentTeamInfo.content == null) {
                        return@runOnUiThread
                    }
                    activity.teamInfo = contentTeamInfo.content!!
                    /*+++++++++++++++++++++添加4个成员id++++++++++++++++++++*/
                    activity.memberIdList = listOf(activity.teamInfo.seat1MemberId, activity.teamInfo.seat2MemberId, activity.teamInfo.seat3MemberId, activity.teamInfo.seat4MemberId)

                    activity.memberNameList = listOf(activity.teamInfo.seat1MemberNickName, activity.teamInfo.seat2MemberNickName, activity.teamInfo.seat3MemberNickName, activity.teamInfo.seat4MemberNickName)

                    activity.mFopList = listOf(activity.teamInfo.seat1FeeOffPercent, activity.teamInfo.seat2FeeOffPercent, activity.teamInfo.seat3FeeOffPercent, activity.teamInfo.seat4FeeOffPercent)
                    activity.mDistance = listOf(activity.teamInfo.seat1MemberDistance, activity.teamInfo.seat2MemberDistance, activity.teamInfo.seat3MemberDistance, activity.teamInfo.seat4MemberDistance)
                    activity.mIsPayed = listOf(activity.teamInfo.seat2Payed, activity.teamInfo.seat3Payed, activity.teamInfo.seat4Payed)
                    activity.mNewPriceList = listOf(activity.teamInfo.seat2NewPrice, activity.teamInfo.seat3NewPrice, activity.teamInfo.seat4NewPrice)
                    activity.mOldPriceList = listOf(activity.teamInfo.seat2OldPrice, activity.teamInfo.seat3OldPrice, activity.teamInfo.seat4OldPrice)
                    /////地图
                    activity.latLongMeberList.clear()
                    // latLongMeberList is cleared just above, so a repeated reply does not
                    // duplicate destinations. Example: seats 1 and 3 with coordinates give two
                    // entries, and index 1 is seat 3.
                    var latLong = LatLong()
                    latLong.lat = activity.teamInfo.seat1MemberToWhereLat.toDouble()
                    latLong.lng = activity.teamInfo.seat1MemberToWhereLon.toDouble()
                    activity.latLongMeberList.add(latLong)
                    if (!TextUtils.isEmpty(activity.teamInfo.seat2MemberToWhereLat)) {
                        val latLong1 = LatLong()
                        latLong1.lat = activity.teamInfo.seat2MemberToWhereLat.toDouble()
                        latLong1.lng = activity.teamInfo.seat2MemberToWhereLon.toDouble()
                        activity.latLongMeberList.add(latLong1)
                    }
                    if (!TextUtils.isEmpty(activity.teamInfo.seat3MemberToWhereLat)) {
                        val latLong1 = LatLong()
                        latLong1.lat = activity.teamInfo.seat3MemberToWhereLat.toDouble()
                        latLong1.lng = activity.teamInfo.seat3MemberToWhereLon.toDouble()
                        activity.latLongMeberList.add(latLong1)
                    }
                    if (!TextUtils.isEmpty(activity.teamInfo.seat4MemberToWhereLat)) {
                        val latLong1 = LatLong()
                        latLong1.lat = activity.teamInfo.seat4MemberToWhereLat.toDouble()
                        latLong1.lng = activity.teamInfo.seat4MemberToWhereLon.toDouble()
                        activity.latLongMeberList.add(latLong1)
                    }

                    Thread(Runnable {
                        // Avatars are downloaded on a new thread, one after another, and handed
                        // back to the UI thread together, so mBitmapHeader always gets all four
                        // entries at once.
                        val headers = listOf(
                                MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[0])))
                                , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[1])))
                                , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[2])))
                                , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[3]))))
                        activity.runOnUiThread {
                            activity.mBitmapHeader = headers
                            val mapStartList = activity.presenter!!.mapStartList
                            activity.showMapStartPoint(mapStartList)
                        }
                    }).start()
                    Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = ${activity.teamInfo.tourId}")
                    // Saving tourId means the next launch of this screen calls getOldTeam.
                    // requestOfflineMsg, called next, reads it as well.
                    SharedPreferencesHelper.putString(activity, "tourId", activity.teamInfo.tourId);

                    /** 请求离线数据  */
                    activity.requestOfflineMsg();
                    activity.setData(activity.teamInfo)
                    SharedPreferencesHelper.getInt(activity, "userId")
                } else {
                    activity.closeProgressDialog()
                }
            }
        }

    }

    class TeamInfoUpdateResultsConsumer(private val activity: TeamChatActivity2) : Consumer<Any> {

        override fun accept(any: Any?) {
            Logger.e("teamInfo = $any")
            val contentTeamInfo = any as ContentTeamInfo
            // A server push with the same rebuild as the match reply, but it never touches the
            // progress dialog and takes no action on a failed code.
            activity.runOnUiThread {
                if (contentTeamInfo.code != null && contentTeamInfo.code == 0) {
                    Logger.e("以上是小队信息更新数据--------------")
                    if (contentTeamInfo.content == null) {
                        return@runOnUiThread
                    }
                    activity.teamInfo = contentTeamInfo.content!!
                    activity.memberIdList = listOf(activity.teamInfo.seat1MemberId, activity.teamInfo.seat2MemberId, activity.teamInfo.seat3MemberId, activity.teamInfo.seat4MemberId)
                    activity.memberNameList = listOf(activity.teamInfo.seat1MemberNickName, activity.teamInfo.seat2MemberNickName, activity.teamInfo.seat3MemberNickName, activity.teamInfo.seat4MemberNickName)

                    activity.mFopList = listOf(activity.teamInfo.seat1FeeOffPercent, activity.teamInfo.seat2FeeOffPercent, activity.teamInfo.seat3FeeOffPercent, activity.teamInfo.seat4FeeOffPercent)
                    activity.mDistance = listOf(activity.teamInfo.seat1MemberDistance, activity.teamInfo.seat2MemberDistance, activity.teamInfo.seat3MemberDistance, activity.teamInfo.seat4MemberDistance)
                    activity.mIsPayed = listOf(activity.teamInfo.seat2Payed, activity.teamInfo.seat3Payed, activity.teamInfo.seat4Payed)
                    activity.mNewPriceList = listOf(activity.teamInfo.seat2NewPrice, activity.teamInfo.seat3NewPrice, activity.teamInfo.seat4NewPrice)
                    activity.mOldPriceList = listOf(activity.teamInfo.seat2OldPrice, activity.teamInfo.seat3OldPrice, activity.teamInfo.seat4OldPrice)
                    /////地图
                    activity.latLongMeberList.clear()
                    var latLong = LatLong()
                    latLong.lat = activity.teamInfo.seat1MemberToWhereLat.toDouble()
                    latLong.lng = activity.teamInfo.seat1MemberToWhereLon.toDouble()
                    activity.latLongMeberList.add(latLong)
                    if (!TextUtils.isEmpty(activity.teamInfo.seat2MemberToWhereLat)) {
                        val latLong1 = LatLong()
                        latLong1.lat = activity.teamInfo.seat2MemberToWhereLat.toDouble()
                        latLong1.lng = activity.teamInfo.seat2MemberToWhereLon.toDouble()
                        activity.latLongMeberList.add(latLong1)
                    }
                    if (!TextUtils.isEmpty(activity.teamInfo.seat3MemberToWhereLat)) {
                        val latLong1 = LatLong()
                        latLong1.lat = activity.teamInfo.seat3MemberToWhereLat.toDouble()
                        latLong1.lng = activity.teamInfo.seat3MemberToWhereLon.toDouble()
                        activity.latLongMeberList.add(latLong1)
                    }
                    if (!TextUtils.isEmpty(activity.teamInfo.seat4MemberToWhereLat)) {
                        val latLong1 = LatLong()
                        latLong1.lat = activity.teamInfo.seat4MemberToWhereLat.toDouble()
                        latLong1.lng = activity.teamInfo.seat4MemberToWhereLon.toDouble()
                        activity.latLongMeberList.add(latLong1)
                    }

                    Thread(Runnable {
                        val headers = listOf(
                                MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[0])))
                                , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[1])))
                                , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[2])))
                                , MyBitmapUtil.getInstance().makeRoundCorner(MyBitmapUtil.getInstance().getHttpBitmap(HeadImageUrl.getUrl(activity.memberIdList[3]))))
                        activity.runOnUiThread {
                            activity.mBitmapHeader = headers
                            val mapStartList = activity.presenter!!.mapStartList
                            activity.showMapStartPoint(mapStartList)
                        }
                    }).start()
                    Logger.e("eeeeeeeeeeeeeeeeeeeeeeeeee保存tourId = ${activity.teamInfo.tourId}")
                    // Storing tourId again keeps the saved team current, and the offline-message
                    // request that follows uses it.
                    SharedPreferencesHelper.putString(activity, "tourId", activity.teamInfo.tourId);
                    /** 请求离线数据  */
                    activity.requestOfflineMsg();

                    activity.setData(activity.teamInfo)
                    SharedPreferencesHelper.getInt(activity, "userId")
                }
            }
        }

    }

    internal class TeamStartResultConsumer(val activity: TeamChatActivity2) : Consumer<Any?> {

        override fun accept(o: Any?) {
            val contentVo = o as ContentVo
            // The cast throws for any payload other than ContentVo. The toast is posted to the UI
            // thread.
            activity.runOnUiThread(TeamStartResultRunnable(this, contentVo))
        }
    }

    internal class TeamStartResultRunnable(val consumer: TeamStartResultConsumer, val contentVo: ContentVo) : Runnable {

        override fun run() {
            // Only code 0 shows the "小队已出发！" (team has set off) toast; other codes do nothing.
            if (contentVo.code == 0) {
                Toast.makeText(consumer.activity as Context, "小队已出发！", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
