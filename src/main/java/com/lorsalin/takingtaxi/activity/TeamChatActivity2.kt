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
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.GlideCircleTransform
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.AudioRecordButton
import com.lorsalin.takingtaxi.view.FilterPopWindow
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable

/**
 * Team chat screen: shows messages, the member avatar list and a route map, and toggles between
 * the list and map with switchMode.
 */
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private var mContext: Context? = null
    var presenter: TeamChatPresenter? = null
    lateinit var teamInfo: TeamInfo
    lateinit var memberIdList: List<Int>
    lateinit var memberNameList: List<String>
    lateinit var mIsPayed: List<Int>

    lateinit var mOldPriceList: List<String>
    lateinit var mNewPriceList: List<String>

    lateinit var mBitmapHeader: MutableList<Bitmap>
    lateinit var mFopList:MutableList<Int>
    lateinit var mDistance: MutableList<Int>

    private lateinit var dialog: Dialog

    //API接口
    private var teamInfoOb: Observable<Any>? = null
    private var teamStartOb:Observable<Any>? = null
    private var oldTeamInfoOb: Observable<Any>? = null
    private var teamInfoUpdateOb: Observable<Any>? = null
    private var dissolveTeamOb: Observable<Any>? = null
    private var goOutTeamOb: Observable<Any>? = null
    private var textMsgOb: Observable<Any>? = null
    private var addMemberOb: Observable<Any>? = null
    private var deleteMemberOb: Observable<Any>? = null
    private var openMemberOb: Observable<Any>? = null
    private var closeMemberOb: Observable<Any>? = null
    private lateinit var mVpContains: ViewPager
    private lateinit var mMsgList: RecyclerView
    private lateinit var mMenberList: RecyclerView
    private lateinit var mMessageEdit: EditText
    private var ivVoice: ImageView? = null
    private var voiceBtn: AudioRecordButton? = null //录音按钮
    private var ivEmoji: ImageView? = null //表情
    private var pageViews: ArrayList<View>? = null
    private var emojis: List<List<ChatEmoji>>? = null
    private var faceAdapters: List<FaceAdapter>? = null
    private var pointViews: ArrayList<ImageView>? = null
    private var pointLayout: LinearLayout? = null
    private var tour: TeamInfo? = null
    private var voiceMsgOb: Observable<Any>? = null
    private var offlineMsgOb: Observable<Any>? = null
    private var payMoneyOb: Observable<Any>? = null //车费支付
    private var imageMsgOb: Observable<Any>? = null
    private var providerInfoOb: Observable<Any>? = null
    private var mTvPay: TextView? = null
    private var filterInfoOb: Observable<Any>? = null

    private var setFilterInfoOb: Observable<Any>? = null //设置筛选条件

    //地图相关
    private var mMapView: CPMapView? = null
    private var aMap: AMap? = null
    private var startPoint: LatLng? = null
    private var endPoint: LatLng? = null
    private var board_point: Bitmap? = null
    private var start = ""
    private var enableVoice = true
    private var enableEmoji = true
    private var isRoute: Boolean = false

    private var mEndText: TextView? = null
    private var mStartText: TextView? = null

    private lateinit var mMapLayout: RelativeLayout
    private var mContentLayout: RelativeLayout? = null

    private var mAdapter: MsgDetailAdapter? = null
    private var memberAdapter: MemberAdapter? = null
    private var mShrinkMemberImage: ImageView? = null

    private var mRouteImage: ImageView? = null
    private var mRouteGoImage: ImageView? = null

    private var switchMode: Int = 0 //0: 成员列表 1: 地图
    private var current: Int = 0
    private var mPrecent: Int = 0
    private var nowPrice: String? = null

    /**
     * Request codes must stay distinct from each other so results can be told apart when they come
     * back.
     */
    private val REQUEST_IMAGE = 2000
    private var uploadIv: CusloanUploadImageItem? = null //上传照片Item
    private var isUploading: Boolean = false //是否正在上传图片
    private var uploadType: Int = 0 //上传类型

    var popWindow: FilterPopWindow? = null //条件弹出框

    private var end = ""
    private var mGoOutTime = ""
    private var mCity = ""
    private var latLongList: ArrayList<LatLong> = ArrayList()
    var latLongMeberList: ArrayList<LatLong> = ArrayList()
    private var cpMapClient: CPMapClient? = null



    private val img_name = "test_img"

    /**
     * Must not equal REQUEST_IMAGE or REQUEST_CODE_GALLERY.
     */
    private val REQUEST_CODE_CAMERA = 259 //相机
    private val REQUEST_CODE_GALLERY = 260 //系统相册

    private var mCarTypes = arrayOf("不限车类型", "出租车", "快车", "专车", "顺风车", "共享汽车")
    private var carType: Int = -1 //选择的车类型

    override fun setMsg(messages: List<IMMessage>) {
        // The first call builds the adapter and layout manager; later calls only append and
        // scroll.
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(this, messages)

            var linearLayoutManager = LinearLayoutManager(this)
            // Stacking from the end keeps a short chat pinned to the bottom, next to the input
            // box.
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager

            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(messages.size - 1)
        } else {
            mAdapter!!.addAllLast(messages)
            // After appending, scroll to the newest item, which is the adapter's last position.
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    //设置头像列表
    override fun setMember(members: List<TeamMember>) {
        // Click handlers below index this copy by adapter position, so its order must match the
        // order the adapter shows.
        var mMembers: ArrayList<TeamMember> = ArrayList<TeamMember>()
        mMembers.addAll(members)
        memberAdapter = MemberAdapter(this, members)
        var linearLayoutManager = LinearLayoutManager(this)
        mMenberList.layoutManager = linearLayoutManager

        mMenberList.adapter = memberAdapter

        memberAdapter!!.setOnItemClickListener(object : HeaderClickListener {
            override fun onItemClick(view: View, position: Int) {
                val selected = mMembers[position]
                if (selected.role == MemberRole.Member) {
                    // Deletion goes ahead when the stored user id equals the first id in
                    // memberIdList or the id at the clicked position, so memberIdList must be in
                    // the same order as the members list for position to index both.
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

                // The clicked row is redrawn after every branch, including when the toast is shown
                // and nothing changed.
                memberAdapter!!.notifyItemChanged(position)
            }

            override fun onHeaderItemClick(view: View?, position: Int) {
                val selected = mMembers[position]
                val intent: Intent

                // Header clicks only act on members with status 0, and never on the current user's
                // own header.
                if (selected.status == 0) {

                    if ((selected.memberId != SharedPreferencesHelper.getInt(this@TeamChatActivity2,"userId"))) {
                        // An empty slot starts the add-member flow; any other member opens the
                        // detail screen with the name in the bundle and the id as a separate
                        // extra.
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

        memberAdapter!!.setDistanceOnClickListener(object : MemberAdapter.DistanceOnClickListener {
            override fun distanceOnClick(memberId: Int) {
                // A distance tap toggles between the member list (0) and the map (1); the memberId
                // is only used when switching to the map.
                if (switchMode == 1) {
                    mMapLayout.visibility = View.GONE
                    mMenberList.visibility = View.VISIBLE
                    switchMode = 0
                } else {
                    mMenberList.visibility = View.GONE
                    mMapLayout.visibility = View.VISIBLE
                    switchMode = 1 //地图
                    // Map markers are drawn from the presenter's start list, so presenter must be
                    // set before any distance tap.
                    showMapStartPoint(presenter!!.mapStartList, memberId)
                }
            }
        })

        memberAdapter!!.setHeadIvListener(object : MemberAdapter.HeadIvListener {
            override fun HeadIv(memberId: Int, headUrl: String?, headImage: ImageView?) {
                // Only the current user's avatar picks its fallback image from the stored sex: 0
                // gives the girl image, 1 or any other value gives the boy image.
                if (SharedPreferencesHelper.getInt(this@TeamChatActivity2,"userId") == memberId) {


                    val sex = SharedPreferencesHelper.getInt(this@TeamChatActivity2, "sex")
                    if (sex == 0) {
                        // Disk and memory caching are both off, so an avatar changed at the same
                        // URL is fetched again on every bind.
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
                    // Other members always fall back to the boy image.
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

}
