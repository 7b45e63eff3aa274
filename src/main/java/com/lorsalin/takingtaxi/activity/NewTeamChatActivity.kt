package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.Bitmap
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.map.CPMapClient
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.LatLong
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.view.AudioRecordTextView
import com.lorsalin.takingtaxi.view.FilterTeamPop
import com.lorsalin.takingtaxi.view.RoundLayout
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.FindFilterInfo
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.lorsalin.takingtaxi.vo.TeamTour
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

/**
 * Team chat screen. As TeamChatContract.View, it receives message batches through setMsg, and it
 * listens for socket results on the Observable fields below.
 */
class NewTeamChatActivity : BaseActivity(), View.OnClickListener, TeamChatContract.View {
    private var presenter: TeamChatPresenter? = null

    private var team: TeamTour? = null
    private val REQUEST_CODE_CAMERA = 0x103
    private val REQUEST_CODE_GALLERY = 0x104
    private val img_name = "test_img"
    private var uploadType = 0
    private var isUploading = false
    private lateinit var mTitleView: TitleView
    private lateinit var mRlTeam: RelativeLayout

    private lateinit var mLlMain: LinearLayout
    private lateinit var mCvRouteGo: CardView
    private lateinit var mIvEmoji: ImageView
    private lateinit var mRouteGoImage: ImageView
    private lateinit var mRlBottom: RelativeLayout
    private lateinit var mEmojiLayout: RelativeLayout
    private lateinit var mMsgList: RecyclerView
    private var mIsHead: Boolean? = null
    private lateinit var mMessageEdit: EditText
    private lateinit var mTvSend: TextView
    private var uploadIv: CusloanUploadImageItem? = null
    private lateinit var mMapView: CPMapView
    private lateinit var mCaptainFlag1: TextView
    private lateinit var mIvHead2: ImageView

    private lateinit var mTvName2: TextView

    private lateinit var mTvStart: TextView
    private lateinit var time_text: TextView
    private lateinit var mCvRoute: CardView
    private lateinit var mIvMoney: ImageView
    private lateinit var mIvQrcode: ImageView
    private lateinit var mIvVoice: ImageView
    private lateinit var mTvSendVoice: AudioRecordTextView
    private lateinit var mRlMap: RoundLayout
    private var mTourType = -1

    private lateinit var mRouteImage: ImageView
    private lateinit var mTvPriceTip: TextView
    private lateinit var mTvPriceTip1: TextView
    private lateinit var mTvTeam: TextView
    private var mTourId: String? = null
    private lateinit var mIvTake: ImageView
    private lateinit var mTvAddr: TextView
    private lateinit var mTvSeat: TextView
    private lateinit var mIvCaptainHead: ImageView
    private lateinit var mTvName1: TextView
    private lateinit var mTvPrice: TextView
    private lateinit var mVpContains: ViewPager
    private lateinit var pageViews: ArrayList<View>
    private lateinit var emojis: List<List<ChatEmoji>>
    private var faceAdapters: List<FaceAdapter>? = null
    private var pointViews: ArrayList<ImageView>? = null
    private lateinit var pointLayout: LinearLayout
    private var mAdapter: MsgDetailAdapter? = null
    private lateinit var mDistance: List<Int>
    private lateinit var mOldPriceList: List<String>
    private lateinit var mNewPriceList: List<String>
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
    private var head4Url = ""
    private var head3Url = ""
    private var head2Url = ""
    private lateinit var mFopList: List<Int>
    private lateinit var tvtip: TextView
    private lateinit var mFilterTeamPop: FilterTeamPop
    private var aMap: AMap? = null
    private var cpMapClient: CPMapClient? = null
    private lateinit var mIvHeadZhan4: ImageView
    private lateinit var mIvHeadZhan2: ImageView
    private lateinit var mIvHeadZhan3: ImageView
    var member1: TeamMember = TeamMember()

    private var tourType: Int = 0
    private var memberList: ArrayList<TeamMember>? = null
    private var isShowMap = false
    private var isDelete = true

    private lateinit var dialog: Dialog
    private lateinit var mBitmapHeader: List<Bitmap>
    private lateinit var teamInfo: TeamInfo
    private var current = 0
    private var fromType = 0
    private var isCaptain = false
    private var isScan = false
    private var isShow = false
    private var isShowEmoji = false
    private var isShowSpeak = false
    private var maxDistance = 0
    private var permissionInfo: String? = null
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    private var end = ""
    private var mGoOutTime = ""
    private var mCity = ""
    private var latLongList = ArrayList<LatLong>()
    private var latLongMeberList = ArrayList<LatLong>()
    private var start = ""
    private var tourId: String? = ""
    private var memberIdList: List<Int> = ArrayList()
    private var memberNameList: List<String> = ArrayList()
    private var isShowRoute = true
    private var seatOpen = true

    /**
     * These are lateinit, so each must be assigned before its subscribe call, such as in
     * getFilterResult or dissolveTeamResult. Reading one earlier throws
     * UninitializedPropertyAccessException.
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

    override fun setMsg(messages: List<IMMessage>) {
        // The first batch builds the adapter and layout manager once. Every later batch goes
        // through the else branch, so the list is appended to and never rebuilt.
        if (null == mAdapter) {
            mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, messages)
            //设置消息从底部开始显示
            val linearLayoutManager = LinearLayoutManager(this@NewTeamChatActivity)
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager
            mMsgList.adapter = mAdapter
            // The first batch jumps straight to its last message without animation. For example,
            // with 20 messages it scrolls to position 19.
            mMsgList.scrollToPosition(messages.size - 1)
        } else {
            // New messages are appended after the ones already shown, and earlier messages are
            // kept.
            mAdapter!!.addAllLast(messages)
            // The adapter has already grown by the appended batch at this point, so itemCount - 1
            // is the newest message.
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    private fun getFilter() {

        //请求筛选信息
        val info = SharedPreferencesHelper.getInt(this, "userId")
        val findFilterInfo = FindFilterInfo(info)
        // The !! throws a NullPointerException when MainActivity2 has no instance, so this screen
        // relies on that activity existing. The request is sent on its shared socketManager.
        MainActivity2.getInstance()!!.socketManager.findFilterInfo(
                findFilterInfo)
        // The progress dialog stays up until the filter result arrives through filterInfoOb.
        showProgressDialog("", true)
        // The request above is sent before this subscription is made. The reply is only handled by
        // a consumer that is subscribed when filterInfoOb emits it.
        getFilterResult()
    }

    private fun getFilterResult() {
        // Each call adds another subscriber to the same Observable. If getFilter runs twice, an
        // emitted result reaches both GetFilterResultConsumer instances.
        filterInfoOb.subscribe(GetFilterResultConsumer(this))
    }

    private fun dissolveTeamResult() {
        // This works the same way as getFilterResult. Every call adds a new
        // DissolveTeamResultConsumer to dissolveTeamOb.
        dissolveTeamOb.subscribe(DissolveTeamResultConsumer(this))
    }
}
