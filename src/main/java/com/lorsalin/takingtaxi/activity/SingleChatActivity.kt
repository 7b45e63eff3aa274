/*
 * Runs a one-to-one chat screen with the user whose id arrives in the "userId" intent extra.
 * initData reads both directions of the conversation from the greenDAO MessageDB table and shows
 * them in a RecyclerView. Outgoing text, image, voice and invite messages all follow the same
 * path: they are echoed into the list at once, written as a MessageDB row, and sent through
 * MainActivity2.instance's socketManager. Images and voice are uploaded on a worker thread first.
 * Incoming events come from RxBus observables that initWidget registers and result subscribes;
 * onDestroy hands them back under the same keys, and some consumers pass their messages to the
 * TeamChatPresenter on the UI thread.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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

import com.amap.api.navi.model.AMapNaviPath
import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.adapter.MsgSingleDetailAdapter
import com.lorsalin.takingtaxi.adapter.ViewPagerAdapter
import com.lorsalin.takingtaxi.greendao.MessageDBDao
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.InviteClickListener
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.model.MsgDirectionEnum
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.model.PaySuccessEvent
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
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.TimeUtil
import com.lorsalin.takingtaxi.view.AudioRecordTextView
import com.lorsalin.takingtaxi.view.RoundLayout
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.AccessInvite
import com.lorsalin.takingtaxi.vo.ContentSingleAudioMsg
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.SingleFindOffline
import com.lorsalin.takingtaxi.vo.SingleInvite
import com.lorsalin.takingtaxi.vo.SingleTextMsg
import com.lorsalin.takingtaxi.vo.SingleVoiceMsg
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.io.File
import java.util.ArrayList

/**
 * 单聊页面
 */
class SingleChatActivity : BaseActivity(), TeamChatContract.View {

    private lateinit var mRlTake: RoundLayout
    private lateinit var mRlYao: RoundLayout
    private lateinit var mTvSend: TextView
    private lateinit var mIvEmoji: ImageView
    private lateinit var mIvVoice: ImageView
    private lateinit var mIvTake: ImageView
    private lateinit var mTvSendVoice: AudioRecordTextView
    private lateinit var mMsgList: RecyclerView
    private var mRlBottom: RelativeLayout? = null
    private lateinit var mVpContains: ViewPager
    private lateinit var pointLayout: LinearLayout
    private lateinit var mMessageEdit: EditText
    private lateinit var mLlAdd: LinearLayout
    private lateinit var mEmojiLayout: RelativeLayout
    private lateinit var mTitleView: TitleView
    private var mAdapter: MsgSingleDetailAdapter? = null
    /**
     * The other participant's id, taken from the "userId" intent extra. The signed-in user's id is
     * a different value, read each time from the "userId" preference, and several methods hold it
     * in a local named userId.
     */
    var usersId: Int = 0
    /**
     * Shown as the title. Also used as the partner's name in invite texts and passed to the
     * presenter by the nested consumers.
     */
    lateinit var chatName: String
    /**
     * This user's sameway id. It goes into every outgoing message and into the friendSamewayId
     * column of the rows written here.
     */
    private var samewayId: Int = 0
    /**
     * The partner's sameway id. It is sent in outgoing messages and in AccessInvite but is never
     * stored in the database.
     */
    private var friendSamewayId: Int = 0
    private var samewayName: String = ""
    /**
     * These three flags mirror the visibility of the emoji panel, the "+" panel and the
     * hold-to-talk button. Every click handler that changes one of those views must update its
     * flag as well.
     */
    private var isShowEmoji: Boolean = false
    private var isShowAdd: Boolean = false
    private var isShowSpeak: Boolean = false
    /**
     * Holds a blank view, one GridView per emoji page, then another blank view. With 3 emoji lists
     * it has 5 entries, and the grids are at indices 1 to 3.
     */
    private var pageViews: ArrayList<View>? = null
    /**
     * Holds one dot per entry of pageViews, at the same index. The first and last dots are hidden.
     */
    private var pointViews: ArrayList<ImageView>? = null
    private var emojis: List<List<ChatEmoji>>? = null
    private var faceAdapters: MutableList<FaceAdapter>? = null
    /**
     * The index into faceAdapters of the emoji page on screen. It is always one less than the
     * pager position, because page 0 is the blank left view.
     */
    private var current = 0
    var presenter: TeamChatPresenter? = null
    private var permissionInfo: String? = null

    /**
     * Assigned only in showGoOutDialog. The request-12 branch of onActivityResult and
     * sendInviteMsg both read it, so the invite dialog must have been shown first, or the lateinit
     * read throws.
     */
    lateinit var tvTime: TextView
    private lateinit var messageDBDao: MessageDBDao
    /**
     * Each of these is obtained from RxBus under its own numeric key in initWidget and released
     * with that same key in onDestroy.
     */
    private lateinit var textMsgOb: Observable<Any>
    private lateinit var imageMsgOb: Observable<Any>
    private lateinit var voiceMsgOb: Observable<Any>
    private lateinit var singleInviteMsgOb: Observable<Any>
    private lateinit var offlineMsgOb: Observable<Any>
    private lateinit var groupInviteMsgOb: Observable<Any>
    private lateinit var oldTeamInfoOb: Observable<Any>  //旧队伍信息
    private lateinit var accessInvite: Observable<Any>
    /**
     * Route details from the intent. They fill the invite dialog and are passed on to
     * MemberDetailActivity2.
     */
    private lateinit var from: String
    private lateinit var to: String
    private lateinit var startTime: String
    private var type: Int = 0
    private var sameWayPercent: Int = 0

    /**
     * These contract callbacks have nothing to show on a one-to-one chat, so their bodies are left
     * empty.
     */
    override fun setMember(members: MutableList<TeamMember>?) {
    }

    override fun setRoutePath(path: AMapNaviPath?) {
    }

    override fun setStatuGreen() {
    }

    /**
     * Appends a batch of messages to the list, then marks every stored row sent by the partner as
     * read. The update runs once now and again 500 ms later, so rows inserted in between are also
     * covered. After the second pass it posts PaySuccessEvent(3) on RxBus1.
     */
    override fun setMsg(messages: MutableList<IMMessage>?) {
        if (mAdapter == null) {
            mAdapter = MsgSingleDetailAdapter(this@SingleChatActivity, messages)
            val manager = LinearLayoutManager(this@SingleChatActivity)
            // Only this creation path reverses the layout. The list made by initData and the send
            // methods is not reversed.
            manager.reverseLayout = true
            mMsgList.layoutManager = manager
            mMsgList.adapter = mAdapter
            // messages must be non-null on this path.
            mMsgList.scrollToPosition(messages!!.size - 1)
        } else {
            mAdapter!!.addAllLast(messages)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
        // The if inside the loop repeats the query's own filter, so every row the query returns is
        // updated.
        messageDBDao.queryBuilder().where(MessageDBDao.Properties.SendId.eq(usersId))
                .list().forEach { messageDB ->
                    if (usersId == messageDB.sendId) {
                        messageDB.readStatus = 1
                        messageDBDao.update(messageDB)
                    }
                }
        // A Handler() created with no arguments binds to the calling thread's Looper, so setMsg
        // has to be called on a thread that has one.
        Handler().postDelayed({
            messageDBDao.queryBuilder().where(MessageDBDao.Properties.SendId.eq(usersId))
                    .list().forEach { messageDB ->
                        if (usersId == messageDB.sendId) {
                            messageDB.readStatus = 1
                            messageDBDao.update(messageDB)
                        }
                    }
            RxBus1.get().post(PaySuccessEvent(3))
        }, 500)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_single_chat
    }

    override fun startCamera() {
        // The "share" preference is set to true before the picker opens. The same happens in
        // selectPhoto.
        SharedPreferencesUtils.setParam(this@SingleChatActivity, "share", true)
        // The REQUEST_CODE_CAMERA branch of onActivityResult reads the photo from external storage
        // under "/dache/" plus img_name, so the name passed here must match that path.
        ImageUtil.selectPicFromCamera(this, img_name, REQUEST_CODE_CAMERA)
    }

    override fun selectPhoto() {
        SharedPreferencesUtils.setParam(this@SingleChatActivity, "share", true)
        ImageUtil.selectPicFromLocal(this, REQUEST_CODE_GALLERY)
    }

    /**
     * The order of calls matters. The emoji lists are loaded before initViewPager, initPoint needs
     * pageViews, and initData needs both pageViews and pointViews. initData also sets
     * messageDBDao, which setMsg and the send methods use. Views from findViewsById, such as
     * mTitleView, must already be bound.
     */
    override fun initWidget() {
        super.initWidget()
        usersId = intent.getIntExtra("userId", 0)
        samewayId = intent.getIntExtra("samewayId", 0)
        friendSamewayId = intent.getIntExtra("friendSamewayId", 0)
        // These string extras are stored in non-null properties, so the intent must carry name,
        // samewayName, from, to and startTime. Otherwise the assignment fails with a null value.
        chatName = intent.getStringExtra("name")
        samewayName = intent.getStringExtra("samewayName")
        from = intent.getStringExtra("from")
        type = intent.getIntExtra("type", 0)
        sameWayPercent = intent.getIntExtra("sameWayPercent", 0)
        to = intent.getStringExtra("to")
        startTime = intent.getStringExtra("startTime")
        mTitleView.setTitle(chatName)
        mTitleView.setRightImg(R.mipmap.chat_more_bg)
        presenter = TeamChatPresenter(this)
        emojis = FaceConversionUtil.getInstace()!!.emojiLists
        initViewPager()
        initPoint()
        initData()
        // result() subscribes consumers to these observables, so it has to run after all of them
        // are registered.
        textMsgOb = RxBus.getInstance().register(3001)
        imageMsgOb = RxBus.getInstance().register(3003)
        voiceMsgOb = RxBus.getInstance().register(3002)
        singleInviteMsgOb = RxBus.getInstance().register(3009)
        groupInviteMsgOb = RxBus.getInstance().register(3010)
        accessInvite = RxBus.getInstance().register(3011)
        oldTeamInfoOb = RxBus.getInstance().register(1202)
        result()
    }

    /**
     * Must run before initWidget, which uses mTitleView, mVpContains, pointLayout and mMsgList.
     */
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mEmojiLayout = findViewById<View>(R.id.emoji_layout) as RelativeLayout
        mRlTake = findViewById<View>(R.id.rl_take) as RoundLayout
        mRlYao = findViewById<View>(R.id.rl_yao) as RoundLayout
        mLlAdd = findViewById<View>(R.id.ll_add) as LinearLayout
        mMessageEdit = findViewById<View>(R.id.message_edit) as EditText
        mIvEmoji = findViewById<View>(R.id.iv_emoji) as ImageView
        mIvTake = findViewById<View>(R.id.iv_take) as ImageView
        mIvVoice = findViewById<View>(R.id.iv_voice) as ImageView
        pointLayout = findViewById<View>(R.id.iv_image) as LinearLayout
        mVpContains = findViewById<View>(R.id.vp_contains) as ViewPager
        mMsgList = findViewById<View>(R.id.msg_list) as RecyclerView
        mTvSend = findViewById<View>(R.id.tv_send) as TextView
        mTvSendVoice = findViewById<View>(R.id.tv_send_voice) as AudioRecordTextView
    }

    /**
     * 初始化viewPager
     */
    private fun initViewPager() {
        // The blank pages at both ends let the pager listener bounce the user back onto a grid.
        // faceAdapters gets one adapter per grid, in the same order, so grid page p uses
        // faceAdapters[p - 1].
        pageViews = ArrayList()
        val left = View(this@SingleChatActivity)
        left.setBackgroundColor(0)
        pageViews!!.add(left)
        faceAdapters = ArrayList()
        for (i in emojis!!.indices) {
            val grid = GridView(this@SingleChatActivity)
            val emojis = emojis!![i]
            val mGifAdapter = FaceAdapter(this@SingleChatActivity, emojis)
            grid.adapter = mGifAdapter
            faceAdapters!!.add(mGifAdapter)
            // Every grid shares one listener. The listener picks the adapter through current, not
            // through the grid that was clicked.
            grid.onItemClickListener = TCOnItemClickListener()
            // Each emoji page is laid out as seven columns that stretch to the width.
            grid.numColumns = 7
            grid.setBackgroundColor(0)
            grid.horizontalSpacing = 1
            grid.verticalSpacing = 1
            grid.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            grid.cacheColorHint = 0
            grid.setPadding(5, 0, 5, 0)
            grid.selector = ColorDrawable(Color.TRANSPARENT)
            grid.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            grid.gravity = Gravity.CENTER
            pageViews!!.add(grid)
        }

        val right = View(this@SingleChatActivity)
        right.setBackgroundColor(0)
        pageViews!!.add(right)
    }

    /**
     * 表情页改变时，点中效果处理
     */
    fun draw_Point(index: Int) {
        // The loop starts at 1, so dot 0 is never repainted; it stays hidden anyway. index is a
        // pager position, so dot i matches page i.
        for (i in 1 until pointViews!!.size) {
            if (index == i) {
                pointViews!![i].setBackgroundResource(R.mipmap.d2)
            } else {
                pointViews!![i].setBackgroundResource(R.mipmap.d1)
            }
        }
    }

    /**
     * Builds one 8x8 dot per page in pointLayout. Dot 1 starts highlighted to match
     * mVpContains.currentItem = 1, which initData sets.
     */
    private fun initPoint() {
        pointViews = java.util.ArrayList()
        var imageView: ImageView
        for (i in pageViews!!.indices) {
            imageView = ImageView(this@SingleChatActivity)
            imageView.setBackgroundResource(R.mipmap.d1)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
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

    var voicePath = ""
    private fun initData() {
        // MyApplication.daoSession must be set before this screen starts.
        messageDBDao = MyApplication.daoSession!!.messageDBDao
        mVpContains.adapter = ViewPagerAdapter(pageViews)
        //设置ViewPager从第二页开始显示
        mVpContains.currentItem = 1
        current = 0
        mVpContains.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(arg0: Int) {
                // For example, page 2 gives current 1, which selects the second emoji adapter.
                current = arg0 - 1
                draw_Point(arg0)
                //设置底部小点选中状态
                if (arg0 == pointViews!!.size - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        mVpContains.currentItem = arg0 + 1//设置第二页页选中
                        pointViews!![1].setBackgroundResource(R.mipmap.d2)
                    } else {
                        mVpContains.currentItem = arg0 - 1//设置倒数第二页页选中
                        pointViews!![arg0 - 1].setBackgroundResource(R.mipmap.d2)
                    }
                }
            }

            override fun onPageScrollStateChanged(arg0: Int) {

            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }
        })

        // The signed-in user's name and id. In this method userId is the signed-in user and
        // usersId is the partner.
        val nickName = SharedPreferencesHelper.getString(this@SingleChatActivity, "nickname")
        val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        //从数据库根据创建账号用户的userId上拿数据
        val queryBuilder = messageDBDao.queryBuilder()
        val dbList: List<MessageDB>
        // Matches rows in either direction between the two users. With user 7 and partner 12, it
        // returns rows sent 7 to 12 and rows sent 12 to 7. No ordering is applied in the query.
        dbList = queryBuilder.whereOr(queryBuilder.and(MessageDBDao.Properties.SendId.eq(userId),
                MessageDBDao.Properties.ReceiveId.eq(usersId)), queryBuilder.and(MessageDBDao.Properties.SendId.eq(usersId),
                MessageDBDao.Properties.ReceiveId.eq(userId))).list()
        val imList = ArrayList<IMMessage>()
        for (i in dbList.indices) {
            // Rows of type 4 and 6 are never shown. Types written by this class are 1 text, 2 audio,
            // 3 image and 5 invite. Any other type is added with msgType left unset.
            if (dbList[i].messageType != 4 && dbList[i].messageType != 6) {

                Logger.e(dbList[i].toString())
                val messageDB = IMMessage()
                messageDB.content = dbList[i].content
                // The direction comes from the sender column alone. Rows sent by the signed-in
                // user are Out and every other row is In.
                if (dbList[i].sendId == userId) {
                    messageDB.direction = MsgDirectionEnum.Out
                } else {
                    messageDB.direction = MsgDirectionEnum.In

                }
                if (dbList[i].messageType == 1) {
                    messageDB.msgType = MsgTypeEnum.text
                } else if (dbList[i].messageType == 3) {
                    messageDB.msgType = MsgTypeEnum.image
                } else if (dbList[i].messageType == 2) {
                    messageDB.msgType = MsgTypeEnum.audio
                    messageDB.voiceTime = dbList[i].voiceTime
                    messageDB.voiceUrl = dbList[i].content
                } else if (dbList[i].messageType == 5) {
                    messageDB.msgType = MsgTypeEnum.invite
                    messageDB.startTime = dbList[i].startTime
                    messageDB.sameWayNameInfo = dbList[i].sameWayNameInfo
                    var from: String? = ""
                    var to: String? = ""
                    // The text shown for an invite is rebuilt from the current names as
                    // "from邀请to". The stored content, written by sendInviteMsg, is never
                    // displayed.
                    from = if (dbList[i].sendId == userId) {
                        nickName
                    } else {
                        chatName
                    }

                    to = if (dbList[i].sendId == userId) {
                        chatName
                    } else {
                        nickName
                    }
                    messageDB.content = from + "邀请" + to
                }
                messageDB.time = dbList[i].time
                // Every loaded message, incoming ones included, gets the signed-in user's nickname
                // as its name. Only the avatar URL differs by sender.
                val userName = nickName
                messageDB.name = userName
                messageDB.resId = R.mipmap.team_member1
                // This local usersId shadows the field. It holds the sender's id, which is used to
                // pick the avatar URL.
                val usersId = if (dbList[i].sendId == userId) {
                    userId
                } else {
                    usersId
                }
                messageDB.headUrl = HeadImageUrl.getUrl(usersId)
                imList.add(messageDB)
            }
        }
        // The invite listener is attached only on this branch, so it exists only when initData
        // creates the adapter.
        if (mAdapter == null) {

            mAdapter = MsgSingleDetailAdapter(this@SingleChatActivity, imList)
            val manager = LinearLayoutManager(this@SingleChatActivity)
            mMsgList.layoutManager = manager
            mMsgList.adapter = mAdapter
            mAdapter!!.setInviteListener(object : InviteClickListener {
                // Asks the socket for the old team, with type 2 and the "tourId" preference, and
                // shows a progress dialog. It does nothing when MainActivity2.instance is null.
                override fun onSelfInviteClick(v: View?) {
                    val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
                    val tourId = SharedPreferencesHelper.getString(this@SingleChatActivity, "tourId")
                    val findOldTeam = FindOldTeam(userId, tourId, 2)
                    if (MainActivity2.instance != null) {
                        MainActivity2.instance!!.socketManager.findOldTeam(findOldTeam)
                        showProgressDialog("", true)
                    }
                }

                override fun onRefuseClick(v: View) {
                    T.showMine("拒绝")
                }

                override fun onAcceptClick(v: View, time: String) {
                    // The "city" preference must be a String, or this cast fails. It falls back to
                    // "" when the preference is missing.
                    val city = SharedPreferencesUtils.getParam(applicationContext, "city", "") as String
                    // userId here is the signed-in user captured from initData, and usersId is the
                    // partner field. The arguments are: own id, own sameway id, partner id,
                    // partner sameway id, city, the current time in milliseconds as text, and the
                    // time chosen on the invite.
                    val rspJson = AccessInvite(userId, samewayId, usersId, friendSamewayId, city, System.currentTimeMillis().toString() + "", time)
                    MainActivity2.instance!!.socketManager.accessInvite(rspJson)
                }
            })

            mMsgList.scrollToPosition(imList.size - 1)
        } else {
            mAdapter!!.addAllLast(imList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * Inside this class, AudioMsgConsumer and InviteConsumer resolve to the nested classes
     * declared at the end. No Disposable is kept; onDestroy hands each observable back to RxBus
     * under the key it was registered with.
     */
    private fun result() {
        textMsgOb.subscribe(TextMsgConsumer(this))
        imageMsgOb.subscribe(TextMsgOtherConsumer(this))
        voiceMsgOb.subscribe(AudioMsgConsumer(this))
        singleInviteMsgOb.subscribe(InviteConsumer(this))
        groupInviteMsgOb.subscribe(InviteConsumerAlt(this))
        oldTeamInfoOb.subscribe(TeamInfoStartConsumer(this))
        accessInvite.subscribe(TeamInfoResultConsumer(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(3001, textMsgOb)
        RxBus.getInstance().unRegister(3003, imageMsgOb)
        RxBus.getInstance().unRegister(3002, voiceMsgOb)
        RxBus.getInstance().unRegister(3009, singleInviteMsgOb)
        RxBus.getInstance().unRegister(3010, groupInviteMsgOb)
        RxBus.getInstance().unRegister(1202, oldTeamInfoOb)
        RxBus.getInstance().unRegister(3011, accessInvite)
        hintKeyBoard()
    }

    /**
     * Wires up the input bar. The emoji and "+" panels exclude each other, and sending a message
     * closes both of them.
     */
    override fun setOnClickListener() {

        /**表情按钮*/
        mIvEmoji.setOnClickListener {
            // The keyboard is hidden before the emoji panel toggles. The "+" handler below does
            // not hide it.
            hideKeyboard()
            if (!isShowEmoji) {
                mEmojiLayout.visibility = View.VISIBLE
                mLlAdd.visibility = View.GONE
                isShowAdd = false
                mIvEmoji.setImageResource(R.mipmap.team_input_bg_no)
            } else {
                mEmojiLayout.visibility = View.GONE
                mIvEmoji.setImageResource(R.mipmap.team_emoji_bg_no)
            }
            isShowEmoji = !isShowEmoji
        }
        mIvTake.setOnClickListener {
            if (!isShowAdd) {
                mLlAdd.visibility = View.VISIBLE
                mEmojiLayout.visibility = View.GONE
                isShowEmoji = false
                mIvEmoji.setImageResource(R.mipmap.team_emoji_bg_no)
            } else {
                mLlAdd.visibility = View.GONE
            }
            isShowAdd = !isShowAdd
        }

        //拍照
        mRlTake.setOnClickListener {
            // The permission request does not block, so the photo popup opens before the user
            // answers. uploadType 1 makes compression keep the chosen image in uploadIv.
            getPersimmions()
            uploadType = 1
            presenter!!.showPhotoPop()
            mLlAdd.visibility = View.GONE
        }

        //发起群组打车
        mRlYao.setOnClickListener {
            showGoOutDialog()
            mLlAdd.visibility = View.GONE
        }

        mMessageEdit.addTextChangedListener(MyTextWatcher())
        /**发送*/
        mTvSend.setOnClickListener {
            // The trim removes every character up to and including space from both ends, so input
            // of only whitespace sends nothing. The list shows the message before sendContentMsg
            // stores and sends it.
            val myId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
            val nickName = SharedPreferencesHelper.getString(this@SingleChatActivity, "nickname")
            val strPsw = mMessageEdit.text.toString().trim { it <= ' ' }
            if (strPsw.isEmpty()) {
                return@setOnClickListener
            }
            mMessageEdit.setText("")
            val list = ArrayList<IMMessage>()
            val imMessage = IMMessage()
            imMessage.content = strPsw
            imMessage.direction = MsgDirectionEnum.Out
            imMessage.msgType = MsgTypeEnum.text
            imMessage.name = nickName
            imMessage.time = System.currentTimeMillis()
            imMessage.resId = R.mipmap.team_member1
            imMessage.headUrl = HeadImageUrl.getUrl(myId)
            list.add(imMessage)
            if (mAdapter == null) {
                mAdapter = MsgSingleDetailAdapter(this@SingleChatActivity, list)
                val manager = LinearLayoutManager(this@SingleChatActivity)
                mMsgList.layoutManager = manager
                mMsgList.adapter = mAdapter
                mMsgList.scrollToPosition(list.size - 1)
            } else {
                mAdapter!!.addAllLast(list)
                mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
            }
            sendContentMsg(strPsw)
            mEmojiLayout.visibility = View.GONE
            mLlAdd.visibility = View.GONE
            isShowEmoji = false
            isShowAdd = false
        }

        //声音按钮
        mIvVoice.setOnClickListener {
            // Audio permissions are requested on every tap, whichever way the toggle goes.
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

        //语音监听事件
        mTvSendVoice.setAudioFinishRecorderListener(object : AudioRecordTextView.AudioFinishRecorderListener {
            override fun onStart() {
            }

            // sendVoiceMsg shows the local echo and sets voicePath. loadVoice passes its own
            // recording path to sendVoice, which writes it into the database row.
            override fun onFinished(seconds: Int, filePath: String) {
                Logger.e("onFinished: 录音完成，时长 = $seconds" + "路径 = $filePath")
                sendVoiceMsg(seconds, filePath)
                loadVoice(seconds, filePath)
            }

        })

        /**标题栏回退按钮*/
        mTitleView.setLeft(object : TitleView.OnLeftClickListener {
            override fun OnLeftClick() {
                finish()
                hintKeyBoard()
            }
        })

        /**标题栏右侧按钮*/
        mTitleView.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                // MemberDetailActivity2 opens with REQUEST_CODE_DELETE. If it returns RESULT_OK,
                // onActivityResult closes this chat.
                val intent = Intent(this@SingleChatActivity, MemberDetailActivity2::class.java)
                intent.putExtra("memberId", usersId)
                intent.putExtra("memberName", chatName)
                intent.putExtra("fromWhere", from)
                intent.putExtra("toWhere", to)
                intent.putExtra("startTime", startTime)
                intent.putExtra("samewayId", samewayId)
                intent.putExtra("sameWayPercent", sameWayPercent)
                intent.putExtra("type", type)
                startActivityForResult(intent, REQUEST_CODE_DELETE)
            }
        })
    }

    /**
     * Writes the row before the socket send. The row is stored even if MainActivity2.instance is
     * null and the send then throws. Type 1 marks it as text. Its friendSamewayId column holds
     * this user's samewayId.
     */
    private fun sendContentMsg(content: String) {
        val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        val textMsg = SingleTextMsg(userId, samewayId, friendSamewayId, usersId, content, 1)
        val messageDB = MessageDB()
        messageDB.sendId = userId
        messageDB.friendId = usersId
        messageDB.receiveId = usersId
        messageDB.content = content
        messageDB.isRead = true
        messageDB.friendSamewayId = samewayId
        messageDB.readStatus = 1
        messageDB.messageType = 1
        messageDB.time = System.currentTimeMillis()
        messageDBDao.insert(messageDB)
        MainActivity2.instance!!.socketManager.textMsgSingle(textMsg)
    }

    /**隐藏键盘*/
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 隐藏软键盘
        if (imm.isActive && currentFocus?.windowToken != null) {
            imm.hideSoftInputFromWindow(currentFocus
                    .windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private inner class MyTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        /**
         * The "+" button and the send button swap places. Whitespace counts as content here, so
         * the send button can appear even though a click on it would send nothing.
         */
        override fun afterTextChanged(s: Editable) {
            if (s.toString().length > 0) {
                //有内容，显示发送按钮
                mIvTake.visibility = View.GONE
                mTvSend.visibility = View.VISIBLE
            } else {
                //无内容，+按钮
                mIvTake.visibility = View.VISIBLE
                mTvSend.visibility = View.GONE
            }
        }
    }

    /**
     * 表情的点击
     */
    private inner class TCOnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
            // position indexes the adapter of the page on screen, chosen through current.
            val faceAdapter = faceAdapters!![current]
            val chatEmoji = faceAdapter.getItem(position) as ChatEmoji
            if (chatEmoji.id == R.drawable.face_del_icon) {
                val selection = mMessageEdit.selectionStart
                val text = mMessageEdit.text.toString()
                // With the cursor at 0, the delete key does nothing.
                if (selection > 0) {
                    // This is the character before the cursor. When it is "]", everything from the
                    // last "[" before it to the cursor goes. Example: "hi[smile]" with the cursor
                    // at 9 becomes "hi".
                    val text2 = text.substring(selection - 1, selection)
                    if ("]" == text2 && text.lastIndexOf("[", selection - 1) >= 0) {
                        val start = text.lastIndexOf("[", selection - 1)
                        mMessageEdit.text.delete(start, selection)
                        return
                    }
                    mMessageEdit.text.delete(selection - 1, selection)
                }
            }
            // The delete entry also reaches this check, so it appends text only if its character
            // is non-empty. The face text is appended at the end of the field, not at the cursor.
            if (!TextUtils.isEmpty(chatEmoji.character)) {
                val emojiTxt = FaceConversionUtil.getInstace()!!.addFace(applicationContext, chatEmoji.id, chatEmoji.character)
                mMessageEdit.append(emojiTxt)
            }
        }

    }

    /**
     * These codes, and code 12 from the start-time picker, are the cases onActivityResult handles.
     */
    val REQUEST_CODE_CAMERA = 259
    val REQUEST_CODE_GALLERY = 260
    val REQUEST_CODE_DELETE = 261
    private val img_name = "test_img"
    lateinit var ImagePath: String
    private var uploadIv: CusloanUploadImageItem? = null
    private var uploadType: Int = 0
    private var isUploading = false

    /**
     * Camera and storage permissions only matter on API 23 and up. addPermission puts every
     * permission that is not yet granted into the list. Its return value only decides whether a
     * line is added to permissionInfo.
     */
    protected fun getPersimmions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val permissions = java.util.ArrayList<String>()
        if (addPermission(permissions, Manifest.permission.CAMERA)) {
            permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
        }
        if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
        }
        if (addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionInfo += "Manifest.permission.READ_EXTERNAL_STORAGE Deny \n"
        }
        if (permissions.size > 0) {
            // Kotlin's infix shl binds more loosely than +, so this request code is (1 + 1) shl 6
            // = 128. onRequestPermissionsResult matches it with the same expression.
            requestPermissions(permissions.toTypedArray(), 1 + 1 shl 6)
        }
    }

    protected fun getAudioPersimmions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val permissions = ArrayList<String>()
        if (addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionInfo += "Manifest.permission.READ_EXTERNAL_STORAGE Deny \n"
        }
        if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
        }
        if (addPermission(permissions, Manifest.permission.RECORD_AUDIO)) {
            permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
        }
        if (permissions.size > 0) {
            // The audio request uses 129. onRequestPermissionsResult checks only RECORD_AUDIO for
            // this code.
            requestPermissions(permissions.toTypedArray(), 129)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission)
                return true
            } else {
                permissionsList.add(permission)
                return false
            }

        } else {
            return true
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 + 1 shl 6 -> {

                // Permissions left out of the request (already granted) default to
                // granted, so only those actually denied trigger a toast.
                val perms = java.util.HashMap<String, Int>()
                // Initial
                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                // Fill with results
                for (i in permissions.indices)
                    // grantResults is parallel to permissions. If the request is cancelled, both
                    // arrays are empty, the defaults stay "granted", and no toast appears.
                    perms[permissions[i]] = grantResults[i]

                if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this@SingleChatActivity, "禁用图片权限将导致发送图片功能无法使用！", Toast.LENGTH_SHORT).show()
                }
                if (perms[Manifest.permission.CAMERA] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this@SingleChatActivity, "禁用相机权限将导致拍照功能无法使用！", Toast.LENGTH_SHORT).show()
                }
            }
            129 -> {

                val perms = java.util.HashMap<String, Int>()
                // Initial
                perms[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED
                // Fill with results
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]

                if (perms[Manifest.permission.RECORD_AUDIO] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this@SingleChatActivity, "禁用录制音频权限将导致语音功能无法使用！", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * Handles four results: the start time from code 12, a gallery pick, a camera shot, and
     * RESULT_OK from the member detail screen. Any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12) {
            if (data != null) {
                val startTime = data.getStringExtra("time")
                // Shows the time chosen in UpdateStartTimeActivity in the invite dialog.
                // sendInviteMsg and the Sure button then read it back from tvTime.
                tvTime.text = startTime
            }

        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (data == null) {
                return
            }
            val uri = data.data ?: return

            var path: String? = null
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            // Looks up the file-system path of the picked image through its DATA column. Cursors
            // from managedQuery are managed by the activity, so this code closes one itself only
            // below SDK 14.
            val cursor = managedQuery(uri, proj, null, null, null)
            if (cursor != null) {
                val column_index = cursor.getColumnIndex(proj[0])
                cursor.moveToFirst()
                if (column_index >= 0) {
                    path = cursor.getString(column_index)
                }
                try {
                    val sdkVersion = Build.VERSION.SDK
                    if (Integer.parseInt(sdkVersion) < 14) {
                        cursor.close()
                    }
                } catch (e: Exception) {

                }

            }
            // When no DATA value is found, the URI's own path is used instead. If that is empty
            // too, nothing is sent.
            if (TextUtils.isEmpty(path)) {
                path = uri.path
            }
            if (!TextUtils.isEmpty(path)) {
                compression(path!!)
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // -1 is Activity.RESULT_OK. A cancelled camera sends nothing.
            if (resultCode == -1) {
                var path = ("" + Environment.getExternalStorageDirectory()
                        + "/dache/" + img_name)
                val bitmapDegree = MyBitmapUtil.getBitmapDegree(path)
                Logger.e("拍照得到图片的角度：" + bitmapDegree.toString())
                // Only a quarter-turn orientation is corrected. The rotated bitmap overwrites the
                // same file before compression. If saving fails or an exception is thrown, a toast
                // appears and no message is sent.
                if (bitmapDegree == 90 || bitmapDegree == 180 || bitmapDegree == 270) {
                    try {
                        val image = MyBitmapUtil.getFileBitmap(File(path))
                        val newBitmap = MyBitmapUtil.rotateBitmapByDegree(image, bitmapDegree)
                        if (MyBitmapUtil.saveBitmapFile(newBitmap, File(path))) {
                            compression(path)
                        } else {
                            Toast.makeText(this@SingleChatActivity, "保存图片失败", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@SingleChatActivity, "读取图片失败", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    compression(path)
                }
            }
        } else if (requestCode == REQUEST_CODE_DELETE) {
            // The member detail screen returning RESULT_OK closes this chat as well.
            if (resultCode == -1) {
                finish()
            }
        }

    }

    /**
     * CusLoanUtils.compression returns a compressed copy's path, or null, in which case nothing
     * happens. The compressed path is shown in the list first, and the upload starts after that.
     * uploadType is never reset here, so after a camera-tile action every later image is also kept
     * in uploadIv.
     */
    fun compression(path: String?) {
        Logger.e("path = " + path)
        val compressLocalPath = CusLoanUtils.compression(this@SingleChatActivity,
                path)
        if (compressLocalPath != null) {
            Logger.e("compressLocalPath = $compressLocalPath")
            this.ImagePath = compressLocalPath
            val item = CusloanUploadImageItem()
            item.filePath = compressLocalPath
            sendImageMsg(compressLocalPath)
            if (uploadType == 1) {
                uploadIv = item
            }
            loadPicture(item)
        }
    }

    /**
     * The upload and the following sendImage both run on a new thread. This means the database
     * insert and the socket send happen off the UI thread. Only a response equal to "1", ignoring
     * case, counts as success. On failure the log is the only effect, and the local echo stays in
     * the list.
     */
    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        isUploading = true
        val file = File(imageItem.filePath!!)
        Logger.e("上传文件名 = " + file.name)
        Thread(Runnable {
            if ("1".equals(FileImageUpload.uploadFile(file, "http://" + Constants.HOST + "/imagemsg"), ignoreCase = true)) {
                val path = file.name
                // The socket message and the stored row carry only the file name, while the local
                // echo shows the full local path.
                sendImage(path)
                Logger.e("上传成功~！")
                isUploading = false
            } else {
                Logger.e("上传失败~！")
                isUploading = false
            }
        }).start()
    }

    private fun sendImageMsg(imageUrl: String) {
        val nickName = SharedPreferencesHelper.getString(this@SingleChatActivity, "nickname")
        val myId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        val list = java.util.ArrayList<IMMessage>()
        val imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.image
        imMessage.name = nickName
        imMessage.headUrl = HeadImageUrl.getUrl(myId)
        imMessage.resId = R.mipmap.team_member1
        imMessage.imageUrl = imageUrl
        imMessage.time = System.currentTimeMillis()
        list.add(imMessage)
        if (mAdapter == null) {
            mAdapter = MsgSingleDetailAdapter(this@SingleChatActivity, list)
            val manager = LinearLayoutManager(this@SingleChatActivity)
            mMsgList.layoutManager = manager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(list.size - 1)
        } else {
            mAdapter!!.addAllLast(list)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * Follows the same upload pattern as loadPicture, posting to the voice endpoint. On success
     * sendVoice runs on the worker thread with the full recording path.
     */
    private fun loadVoice(voiceTime: Int, filePath: String) {
        val file = File(filePath)
        Logger.e("上传语音名 = " + file.name)
        Thread(Runnable {
            if ("1".equals(FileAudioUpload.uploadFile(file, "http://" + Constants.HOST + "/voicemsg"), ignoreCase = true)) {
                val path = file.name
                sendVoice(voiceTime, filePath)
                Logger.e("上传成功~！")
                isUploading = false
            } else {
                Logger.e("上传失败~！")
                isUploading = false
            }
        }).start()
    }

    /**
     * Only updates the list. The stored row and the socket message come later from sendVoice, and
     * only if the upload succeeds.
     */
    private fun sendVoiceMsg(voiceTime: Int, voiceUrl: String) {
        val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        val nAME = SharedPreferencesHelper.getString(this@SingleChatActivity, "nickname")
        val file = File(voiceUrl)
        voicePath = voiceUrl
        Logger.e("语音文件名 = " + file.name)
        val list = java.util.ArrayList<IMMessage>()
        val imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.audio
        imMessage.name = nAME
        imMessage.resId = R.mipmap.team_member1
        imMessage.voiceUrl = voiceUrl
        imMessage.time = System.currentTimeMillis()
        imMessage.voiceTime = voiceTime
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        list.add(imMessage)
        if (mAdapter == null) {
            mAdapter = MsgSingleDetailAdapter(this@SingleChatActivity, list)
            val manager = LinearLayoutManager(this@SingleChatActivity)
            mMsgList.layoutManager = manager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(list.size - 1)
        } else {
            mAdapter!!.addAllLast(list)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * Called from the invite dialog's Sure button, which also sets tvTime. The list shows
     * "nickname邀请chatName", while the row stores "你邀请…组团打车". initData rebuilds the text for type 5
     * rows, so the stored content is never shown. Nothing is sent over the socket here.
     */
    private fun sendInviteMsg() {
        val nickName = SharedPreferencesHelper.getString(this@SingleChatActivity, "nickname")
        val myId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        val list = java.util.ArrayList<IMMessage>()
        var imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.invite
        imMessage.name = nickName
        imMessage.time = System.currentTimeMillis()
        imMessage.headUrl = HeadImageUrl.getUrl(myId)
        imMessage.resId = R.mipmap.team_member1
        imMessage.title = samewayName + "邀请"
        imMessage.sameWayNameInfo = samewayName
        imMessage.startTime = tvTime.text.toString()
        imMessage.content = nickName + "邀请" + chatName
        list.add(imMessage)
        if (mAdapter == null) {

            mAdapter = MsgSingleDetailAdapter(this@SingleChatActivity, list)
            val manager = LinearLayoutManager(this@SingleChatActivity)
            mMsgList.layoutManager = manager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(list.size - 1)
        } else {
            mAdapter!!.addAllLast(list)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
        val messageDB = MessageDB()
        messageDB.sendId = myId
        messageDB.friendId = usersId
        messageDB.receiveId = usersId
        val content = "你邀请" + chatName + "组团打车"
        messageDB.content = content
        messageDB.isRead = true
        messageDB.readStatus = 1
        messageDB.startTime = tvTime.text.toString()
        messageDB.sameWayNameInfo = samewayName
        messageDB.friendSamewayId = samewayId
        messageDB.messageType = 5
        messageDB.time = System.currentTimeMillis()
        messageDBDao.insert(messageDB)
    }

    /**
     * One timestamp is shared by the socket message and the row. The socket receives only
     * File(content).name.
     */
    private fun sendVoice(voiceTime: Int, content: String) {
        val time = System.currentTimeMillis()
        val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        val samewayIds = SharedPreferencesHelper.getString(this@SingleChatActivity, "tourId")
        val voiceMsg = SingleVoiceMsg(userId, samewayId, friendSamewayId, usersId, File(content).name, voiceTime, 2, time)
        MainActivity2.instance!!.socketManager.voiceMsgSingle(voiceMsg)
        val messageDB = MessageDB()
        messageDB.sendId = userId
        messageDB.friendId = usersId
        messageDB.receiveId = usersId
        messageDB.content = content
        messageDB.isRead = true
        messageDB.readStatus = 1
        messageDB.friendSamewayId = samewayId
        messageDB.messageType = 2
        messageDB.voiceTime = voiceTime
        messageDB.time = time
        messageDBDao.insert(messageDB)
    }

    /**
     * content is the uploaded file's name, not a local path. Type 3 marks both the socket message
     * and the row as an image. Both also carry the same timestamp.
     */
    private fun sendImage(content: String) {
        //发送消息
        val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        val time = System.currentTimeMillis()
        val imageMsg = SingleTextMsg(userId, samewayId, friendSamewayId, usersId, content, 3, time)
        MainActivity2.instance!!.socketManager.imageMsgSingle(imageMsg)
        val messageDB = MessageDB()
        messageDB.friendId = usersId
        messageDB.sendId = userId
        messageDB.receiveId = usersId
        messageDB.content = content
        messageDB.isRead = true
        messageDB.readStatus = 1
        messageDB.messageType = 3
        messageDB.friendSamewayId = samewayId
        messageDB.time = time
        messageDBDao.insert(messageDB)
    }

    /**
     * Offline messages are requested on every resume, including the first one after creation.
     */
    override fun onResume() {
        super.onResume()
        requestOfflineMsg()
    }

    /**
     * Requests this pair's offline messages with the signed-in user's id, this samewayId and the
     * partner's id. MainActivity2.instance must be non-null.
     */
    private fun requestOfflineMsg() {
        //获取离线消息，不管有没有都去获取
        val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
        val offline = SingleFindOffline(userId, samewayId, usersId)
        MainActivity2.instance!!.socketManager.offlineMsgSingle(offline)
    }

    /**
     * Builds the group-taxi invite dialog and assigns tvTime, which sendInviteMsg and
     * onActivityResult rely on.
     */
    private fun showGoOutDialog() {
        val dialog = Dialog(this@SingleChatActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val inflate = View.inflate(this@SingleChatActivity, R.layout.dialog_group_invitation, null) as LinearLayout

        dialog.setContentView(inflate)
        val tvContent = inflate.findViewById<View>(R.id.tv_content) as TextView
        val tvSure = inflate.findViewById<View>(R.id.btn_sure) as Button
        val tvCancel = inflate.findViewById<View>(R.id.btn_cancel) as Button
        tvTime = inflate.findViewById<View>(R.id.tv_time) as TextView
        val tvFromWhere = inflate.findViewById<View>(R.id.tv_from_where) as TextView
        val tvTo = inflate.findViewById<View>(R.id.tv_to_where) as TextView
        tvFromWhere.text = from
        tvTo.text = to
        "${TimeUtil.getTodayDate()} $startTime".also { tvTime.text = it }
        tvSure.text = "确定"
        // Cancel is handled by ShowSelectDialogClickListener, which receives the dialog.
        tvCancel.setOnClickListener(ShowSelectDialogClickListener(dialog))
        tvTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                startActivityForResult(UpdateStartTimeActivity::class.java, bundle, 12)
            }
        })
        tvSure.setOnClickListener(View.OnClickListener {
            val nickName = SharedPreferencesHelper.getString(this@SingleChatActivity, "nickname")
            val userId = SharedPreferencesHelper.getInt(this@SingleChatActivity, "userId")
            sendInviteMsg()
            // The list and the database are updated before the invite goes out. The message type
            // is 5, and tvTime supplies the start time, so a time chosen from code 12 is the one
            // sent.
            val singleInvite = SingleInvite(userId, samewayId, usersId, 5, System.currentTimeMillis(), friendSamewayId, samewayName, nickName + "向你发出组团邀请", nickName, tvTime.text.toString())
            MainActivity2.instance!!.socketManager.singleInvite(singleInvite)
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Maps 5, 4, 3 and 2 to fixed names. Any other id, for example 1, gives "".
     */
    private fun getName(id: Int): String {
        var name = ""
        if (id == 5) {
            name = "星星"

        } else if (id == 4) {
            name = "月亮"

        } else if (id == 3) {
            name = "云朵"

        } else if (id == 2) {
            name = "彩虹"

        }
        return name
    }

    // The chat's own helpers for 3002 and 3009; the top-level AudioMsgConsumer and InviteConsumer
    // belong to MainActivity2.
    class AudioMsgConsumer(val activity: SingleChatActivity) : Consumer<Any> {

        /**
         * The cast throws if the bus delivers any other type, and content must be non-null.
         * Messages from users other than this chat's partner are dropped.
         */
        @Throws(Exception::class)
        override fun accept(o: Any?) {
            val contentAudioMsg = o as ContentSingleAudioMsg
            if (activity.usersId == contentAudioMsg.content!!.userId) {
                // accept may run off the main thread, so the presenter call is posted to the UI
                // thread.
                activity.runOnUiThread(AudioMsgRunnable(this, contentAudioMsg))
            }
        }
    }

    class AudioMsgRunnable(private val consumer: AudioMsgConsumer, private val contentVoiceMsg: ContentSingleAudioMsg) : Runnable {

        override fun run(){
            // A null content is skipped here, even though accept has already required it to be
            // non-null.
            contentVoiceMsg.content?.let {
                consumer.activity.presenter!!.audioMsg(it, consumer.activity.chatName)
            }
        }
    }

    class InviteConsumer(val activity: SingleChatActivity) : Consumer<Any> {

        @Throws(Exception::class)
        override fun accept(o: Any?) {
            // Follows the same checks as AudioMsgConsumer: the cast, a non-null content, and the
            // sender matching the partner.
            val contentVoiceMsg = o as ContentSingleInvite
            if (activity.usersId == contentVoiceMsg.content!!.userId) {
                activity.runOnUiThread(InviteRunnable(this,contentVoiceMsg))
            }
        }
    }

    class InviteRunnable(private val consumer: InviteConsumer, private val contentVoiceMsg: ContentSingleInvite) : Runnable {

        override fun run() {
            // Passes the invite to the presenter together with the partner's display name.
            // presenter must already be created by initWidget.
            contentVoiceMsg.content?.let {
                consumer.activity.presenter!!.inviteMsg(it, consumer.activity.chatName)
            }
        }
    }
}
