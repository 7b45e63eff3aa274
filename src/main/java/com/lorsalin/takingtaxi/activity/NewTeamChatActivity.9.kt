package com.lorsalin.takingtaxi.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.adapter.ViewPagerAdapter
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable

class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private var emojis: List<List<ChatEmoji>>? = null

    var tourType: Int = 0

    private lateinit var teamInfoUpdateOb: Observable<Any>
    private lateinit var setFilterInfoOb: Observable<Any>
    private lateinit var textMsgOb: Observable<Any>
    private lateinit var imageMsgOb: Observable<Any>
    private lateinit var voiceMsgOb: Observable<Any>
    private lateinit var deleteOb: Observable<Any>
    private lateinit var payMoneyOb: Observable<Any>
    private lateinit var changeFeeOb: Observable<Any>

    private var faceAdapters: MutableList<FaceAdapter>? = null

    private lateinit var mVpContains: ViewPager
    private var pointViews: ArrayList<ImageView>? = null
    private var pageViews: ArrayList<View>? = null
    private var current: Int = 0
    private lateinit var pointLayout: LinearLayout


    /**
     * 绘制带头像和名字的marker（自身的）
     */
    fun getMyView(bitmap: Bitmap?, name: String?): View {
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.mymarker, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        // Self marker uses a 4-pixel white border. The member marker uses green, and the captain
        // marker uses 5 pixels.
        markerImageView.setImageBitmap(MyBitmapUtil.getInstance()
                .borderFromBitmap(bitmap, 4f, Color.parseColor("#ffffff")))
        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        // A null or empty name falls back to the placeholder nickname.
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }

        return view
    }

    //绘制队员
    fun getMyViewForMember(bitmap: Bitmap?, name: String?): View {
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
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.mymarker, null)
        val markerImageView = view.findViewById(R.id.marker_iv_head) as ImageView
        // Uses a drawable resource instead of a bitmap, with no border added.
        markerImageView.setImageResource(headId)
        val markerTextView = view.findViewById(R.id.marker_tv_val) as TextView
        if (TextUtils.isEmpty(name)) {
            markerTextView.text = "暂无昵称"
        } else {
            markerTextView.text = name
        }
        return view
    }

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

    internal fun requestOfflineMsg() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")

        // tourId and userId come from shared preferences, and tourType from this activity.
        val findOldTeam = FindOldTeam(userId, tourId, tourType)
        // Throws if MainActivity2 has no instance, since the socket manager is reached through it.
        MainActivity2.getInstance()!!.socketManager.offlineMsg(findOldTeam)

    }


    //=======================viewpage

    private fun initData() {
        mVpContains.adapter = ViewPagerAdapter(pageViews)
        // Page 0 is the left spacer, so the first emoji page is position 1 and current starts at
        // 0.
        mVpContains.currentItem = 1
        current = 0

        mVpContains.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(arg0: Int) {
            }

            override fun onPageScrolled(arg0: Int, arg1: Float,
                                        arg2: Int) {
            }

            override fun onPageSelected(arg0: Int) {
                // current is the emoji page index, which is the pager position minus one for the
                // left spacer. Position 3 gives emoji page 2.
                current = arg0 - 1
                draw_Point(arg0)
                // Positions 0 and last are transparent spacers, so landing on one jumps back to
                // the nearest emoji page. With three emoji pages (five pages), selecting 4 jumps
                // to 3 and selecting 0 jumps to 1.
                if (arg0 == pointViews!!.size - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        mVpContains.currentItem = arg0 + 1// 往后跳转一个页面
                        // draw_Point(0) highlights no dot, so the dot for page 1 is lit here.
                        pointViews!![1].setBackgroundResource(R.mipmap.d2)
                    } else {
                        mVpContains.currentItem = current// 往前跳转一个页面
                        // draw_Point lit the hidden last dot, so the dot of the page jumped to is
                        // lit instead.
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
        // Starts at 1 because dot 0 belongs to the hidden left spacer. The last dot is hidden too
        // but still gets reset.
        for (i in 1 until pointViews!!.size) {
            if (index == i) {
                pointViews!![i].setBackgroundResource(R.mipmap.d2)
            } else {
                pointViews!![i].setBackgroundResource(R.mipmap.d1)
            }
        }
    }

    /**
     * One dot per page, so this must run after initViewPager has filled pageViews. Sizes and
     * margins are raw pixels.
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
            // Spacer dots are GONE, so the visible dots match the emoji pages one to one.
            if (i == 0 || i == pageViews!!.size - 1) {
                widget.visibility = View.GONE
            }
            // Lights dot 1 to match the pager opening at position 1.
            if (i == 1) {
                widget.setBackgroundResource(R.mipmap.d2)
            }
            pointViews!!.add(widget)

        }
    }

    /**
     * Builds the pages as [spacer, one GridView per emoji list, spacer]. emojis must be set first
     * or the !! throws. An empty list leaves only the two spacers.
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
            view.onItemClickListener = TCOnItemClickListener()

            // Seven emojis per row.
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
     * Each call adds one subscription, so running this twice would handle every event twice. All
     * observables must be assigned before this runs or the lateinit access throws.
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
        // Two separate subscriptions, so both consumers receive each team-info update.
        teamInfoUpdateOb.subscribe(TeamInfoUpdateConsumer1(this))
        teamInfoUpdateOb.subscribe(TeamInfoUpdateConsumer2(this))
        setFilterInfoOb.subscribe(SetFilterInfoConsumer(this))
    }


}
