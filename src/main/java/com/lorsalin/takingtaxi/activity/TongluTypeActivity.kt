/*
 * Shows one commute-category screen of the taxi app: a list of route friends, a header of group
 * members, and a dialog that invites every friend at once. initWidget reads the route from the
 * Intent, registers twelve RxBus channels and subscribes a consumer object to each in result(),
 * and builds the adapter over mTongluData. getTongluFriend only sends a paged socket request; the
 * list is filled elsewhere when replies come back. mTongluData is shared by the adapter, the click
 * handlers and the invite dialog, and onDestroy unregisters every channel that initWidget
 * registered.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.TongluTypeAdapter
import com.lorsalin.takingtaxi.greendao.MessageDBDao
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.MessageDB
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.TimeUtil
import com.lorsalin.takingtaxi.view.CircleImageView
import com.lorsalin.takingtaxi.view.PullToRefreshBase
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.Friend
import com.lorsalin.takingtaxi.vo.GetTongluFriend
import com.lorsalin.takingtaxi.vo.GroupInvite
import com.lorsalin.takingtaxi.vo.TeamTour
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

class TongluTypeActivity : BaseActivity(), View.OnClickListener {


    private var from: String = ""
    private var to: String = ""
    private var startTime: String = ""
    private var name = ""
    private lateinit var mTitleView: TitleView
    private lateinit var mListview: PullToRefreshListView

    /**
     * Commute category index taken from the Intent; getTitle turns it into the screen title and
     * the adapter's type label.
     */
    private var type = 0
    /**
     * Id of this route group; it goes into every friend request, group invite and local message
     * written here.
     */
    private var samewayId = 0
    private var friendSamewayId = 0
    lateinit var mTongluData: ArrayList<Friend>
    var mTongluAdapter: TongluTypeAdapter? = null
    lateinit var messageDBDao: MessageDBDao

    lateinit var mRlGroup: RelativeLayout
    private lateinit var mTvInGroup: TextView
    lateinit var mTvName1: TextView
    lateinit var mTvName2: TextView
    lateinit var mTvName3: TextView
    lateinit var mTvName4: TextView
    private lateinit var friendListOb: Observable<Any>
    private lateinit var accessInviteOb: Observable<Any>
    private lateinit var inviteFriendOb: Observable<Any>
    private lateinit var accentFriendOb: Observable<Any>
    private lateinit var deleteFriendOb: Observable<Any>
    lateinit var tvTime: TextView
    lateinit var mIvHead1: CircleImageView
    lateinit var mIvHead2: CircleImageView
    lateinit var mIvHead3: CircleImageView
    lateinit var mIvHead4: CircleImageView
    lateinit var mTvShadow: TextView
    private lateinit var newFriendMsgOb: Observable<Any>
    private lateinit var textMsgOb: Observable<Any>
    private lateinit var imageMsgOb: Observable<Any>
    private lateinit var voiceMsgOb: Observable<Any>
    private lateinit var singleInviteMsgOb: Observable<Any>
    private lateinit var groupInviteMsgOb: Observable<Any>
    private lateinit var teamInfoUpdateOb: Observable<Any>
    lateinit var team: TeamTour
    /**
     * Zero-based page for getTongluFriend; 0 also means the list is rebuilt from scratch.
     */
    private var page = 0


    /**
     * Relies on findViewsById having already bound mTitleView and mListview, because reading a
     * lateinit field before it is assigned throws.
     */
    override fun initWidget() {
        super.initWidget()
        type = intent.getIntExtra("type", 0)
        samewayId = intent.getIntExtra("samewayId", 0)
        friendSamewayId = intent.getIntExtra("friendSamewayId", 0)
        from = intent.getStringExtra("from")
        name = intent.getStringExtra("name")
        to = intent.getStringExtra("to")
        startTime = intent.getStringExtra("startTime")
        var daoSession = MyApplication.daoSession
        messageDBDao = daoSession!!.messageDBDao
        mTitleView.setTitle(getTitle(type))
        mTitleView.setRightImg(R.mipmap.pop_add_friend)
        mTitleView.setRightImg2(R.mipmap.group_push_bg)
        // Each register call returns an Observable for one integer key; onDestroy unregisters
        // every key with the same Observable, so a new channel must be added in both places.
        friendListOb = RxBus.getInstance().register(1101)
        accessInviteOb = RxBus.getInstance().register(3011)
        inviteFriendOb = RxBus.getInstance().register(3012)
        accentFriendOb = RxBus.getInstance().register(3013)
        deleteFriendOb = RxBus.getInstance().register(3014)
        newFriendMsgOb = RxBus.getInstance().register(3008)
        textMsgOb = RxBus.getInstance().register(3001)
        imageMsgOb = RxBus.getInstance().register(3003)
        voiceMsgOb = RxBus.getInstance().register(3002)
        singleInviteMsgOb = RxBus.getInstance().register(3009)
        groupInviteMsgOb = RxBus.getInstance().register(3010)
        teamInfoUpdateOb = RxBus.getInstance().register(2001)
        // Must come after all the register calls above, because result() subscribes to those
        // lateinit fields.
        result()
        mTongluData = ArrayList()
        mTongluAdapter = TongluTypeAdapter(this, mTongluData, samewayId, name)
        mListview!!.refreshableView.adapter = mTongluAdapter
        mTongluAdapter!!.setType(getTitle(type))
        // Both pull gestures start disabled; a pull-down turns pull-up loading back on.
        mListview!!.setPullLoadEnabled(false)
        mListview!!.setPullRefreshEnabled(false)
        StringUtils.showLastPullTime("tonglulist", mListview)
        // The refresh callbacks close the pull indicators at once instead of waiting for data,
        // since getTongluFriend only sends a socket request and the reply arrives asynchronously.
        mListview!!.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                StringUtils.showLastPullTime("tonglulist", mListview)
                mListview!!.setPullLoadEnabled(true)
                // Resetting page to 0 makes getTongluFriend clear the list and re-add the leading
                // placeholder before asking for the first page again.
                page = 0
                getTongluFriend()
                mListview!!.onPullDownRefreshComplete()
                mListview!!.onPullUpRefreshComplete()
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // The next page is requested without clearing, so its rows are appended after
                // those already loaded.
                page++
                mListview!!.onPullDownRefreshComplete()
                mListview!!.onPullUpRefreshComplete()
                getTongluFriend()
            }
        })
        // Listens on the second event bus and closes this screen when a PaySuccessEvent with type
        // 1 arrives; the subscription goes into the base class's composite disposable.
        var consumer = RxBus1.get().toFlowable(PaySuccessEvent::class.java).subscribe {
            if (it.type == 1) {
                finish()
            }
        }
        mCompositeDisposable!!.add(consumer)
    }


    internal val mHandler = TongluTypeHandler(this)

    /**
     * On page 0 the list is cleared and an empty Friend is put at index 0, so real friends start
     * at index 1; the item click handler and the size check on the group invite button both depend
     * on this.
     */
    fun getTongluFriend() {
        if (page == 0) {
            mTongluData.clear()
            mTongluData.add(Friend())
        }
        // Asks for 10 friends per page, so page 2 requests the third block of ten for this
        // samewayId.
        var getTongluFriend = GetTongluFriend(AuthManager.instance.userInfo.userId, samewayId, page, 10)
        MainActivity2.getInstance()!!.socketManager.getTongluFriend(getTongluFriend)
    }

    /**
     * Each consumer gets this activity so it can update the list and header when its bus key
     * fires.
     */
    private fun result() {
        teamInfoUpdateOb.subscribe(TongluTypeTeamInfoConsumer(this))
        friendListOb.subscribe(TongluTypeTourConsumer(this))
        accessInviteOb.subscribe(TongluTypeTourIdConsumer(this))
        textMsgOb.subscribe(TongluTypeTextMsgConsumer(this))
        imageMsgOb.subscribe(TongluTypeTextMsgRefreshConsumer(this))
        voiceMsgOb.subscribe(TongluAudioMsgConsumer(this))
        singleInviteMsgOb.subscribe(TongluInviteConsumer(this))
        groupInviteMsgOb.subscribe(TongluInviteDelayConsumer(this))
        inviteFriendOb.subscribe(TongluFriendInviteConsumer(this))
        newFriendMsgOb.subscribe(TongluTypeInviteRefreshConsumer(this))
        accentFriendOb.subscribe(TongluTypeAcceptFriendConsumer(this))
        deleteFriendOb.subscribe(TongluTypeInvitePayConsumer(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1101, friendListOb)
        RxBus.getInstance().unRegister(3011, accessInviteOb)
        RxBus.getInstance().unRegister(2001, teamInfoUpdateOb)
        RxBus.getInstance().unRegister(3012, inviteFriendOb)
        RxBus.getInstance().unRegister(3013, accentFriendOb)
        RxBus.getInstance().unRegister(3014, deleteFriendOb)
        RxBus.getInstance().unRegister(3008, newFriendMsgOb)
        RxBus.getInstance().unRegister(3001, textMsgOb)
        RxBus.getInstance().unRegister(3003, imageMsgOb)
        RxBus.getInstance().unRegister(3002, voiceMsgOb)
        RxBus.getInstance().unRegister(3009, singleInviteMsgOb)
        RxBus.getInstance().unRegister(3010, groupInviteMsgOb)
    }

    override fun setOnClickListener() {
        // Right title icon opens AddFriendActivity.
        mTitleView.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                startActivity(AddFriendActivity::class.java)
            }
        })

        mTitleView.setClickRightImg2(object : TitleView.OnRightImgClickListener2 {
            override fun OnRightImgClick2() {
                // A size above 1 means at least one friend besides the placeholder at index 0;
                // otherwise a toast explains that there are no friends to invite.
                if (mTongluData.size > 1) {
                    showGoOutDialog()
                } else {
                    showToast("没有好友，不能群发组团邀请！")
                }

            }
        })
        mListview.refreshableView
                .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder row and opens NewTongluActivity for this route
                // group; every other position opens a one-to-one chat with that friend.
                if (position == 0) {
                    val bundle = Bundle()
                    bundle.putInt("samewayId", samewayId)
                    bundle.putInt("type", type)
                    bundle.putString("samewayName", getTitle(type))
                    startActivity(NewTongluActivity::class.java, bundle)
                    // Before the bus post, stored messages of types 4 and 6 for this samewayId are
                    // marked read (readStatus 1).
                    var list = messageDBDao.queryBuilder().where(MessageDBDao.Properties.MessageType.eq(4)).list()
                    for (it in list!!) {
                        if (samewayId == it.friendSamewayId) {
                            it.readStatus = 1
                            messageDBDao.update(it)
                        }
                    }
                    var list1 = messageDBDao.queryBuilder().where(MessageDBDao.Properties.MessageType.eq(6)).list()
                    for (it in list1!!) {
                        if (samewayId == it.friendSamewayId) {
                            it.readStatus = 1
                            messageDBDao.update(it)
                        }
                    }
                    // Event type 3 is posted on RxBus1 after the read flags change.
                    RxBus1.get().post(PaySuccessEvent(3))

                } else {
                    // Passes the friend's ids, match percentage and this route's from, to,
                    // startTime and type to the chat screen; request code 11 is handled in
                    // onActivityResult.
                    val intent = Intent(this@TongluTypeActivity, SingleChatActivity::class.java)
                    intent.putExtra("userId", mTongluData[position].friendId)
                    intent.putExtra("samewayId", samewayId)
                    intent.putExtra("friendSamewayId", mTongluData[position].friendSamewayId)
                    intent.putExtra("samewayName", name)
                    intent.putExtra("sameWayPercent", mTongluData[position].sameWayPercent)
                    intent.putExtra("from", from)
                    intent.putExtra("to", to)
                    intent.putExtra("startTime", startTime)
                    intent.putExtra("type", type)
                    intent.putExtra("name", mTongluData[position].nickName)
                    startActivityForResult(intent, 11)
                    // Every stored message sent by this friend is marked read.
                    var list = messageDBDao.queryBuilder().where(MessageDBDao.Properties.SendId.eq(mTongluData[position].friendId)).list()
                    for (it in list!!) {
                        if (mTongluData[position].friendId == it.sendId) {
                            it.readStatus = 1
                            messageDBDao.update(it)
                        }
                    }
                    RxBus1.get().post(PaySuccessEvent(3))
                }

            }

        }
        // The group header opens the team chat with the team object, so team must already be set
        // before this header is tapped.
        mRlGroup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("tourType", 2)
                bundle.putSerializable("team", team)
                val intent = Intent()
                intent.setClass(this@TongluTypeActivity, NewTeamChatActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

            }
        })

    }


    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mListview = findViewById(R.id.listview) as PullToRefreshListView
        mRlGroup = findViewById(R.id.rl_group) as RelativeLayout
        mTvInGroup = findViewById(R.id.tv_in_group) as TextView
        mTvShadow = findViewById(R.id.tv_shadow) as TextView

        mIvHead1 = findViewById(R.id.iv_head_1) as CircleImageView

        mIvHead2 = findViewById(R.id.iv_head_2) as CircleImageView

        mIvHead3 = findViewById(R.id.iv_head_3) as CircleImageView

        mIvHead4 = findViewById(R.id.iv_head_4) as CircleImageView

        mTvName1 = findViewById(R.id.tv_name_1) as TextView

        mTvName2 = findViewById(R.id.tv_name_2) as TextView

        mTvName3 = findViewById(R.id.tv_name_3) as TextView

        mTvName4 = findViewById(R.id.tv_name_4) as TextView
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_tonglu_type
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    /**
     * Maps category 0 to 5 to its Chinese label; any other value gives an empty string. For
     * example, type 3 gives "回家过节同路".
     */
    fun getTitle(type: Int): String {
        var string = ""
        when (type) {
            0 -> {
                string = "上班同路"
            }
            1 -> {
                string = "下班同路"
            }
            2 -> {
                string = "去玩同路"
            }
            3 -> {
                string = "回家过节同路"
            }
            4 -> {
                string = "上学同路"
            }
            5 -> {
                string = "放学同路"
            }
        }
        return string
    }

    /**群发组团邀请dialog
     */
    private fun showGoOutDialog() {
        var dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        var ml = View.inflate(this, R.layout.dialog_group_invitation, null) as LinearLayout
        dialog!!.setContentView(ml)
        var tvContent = ml!!.findViewById(R.id.tv_content) as TextView
        var btnSure = ml!!.findViewById(R.id.btn_sure) as Button
        var btnCancel = ml!!.findViewById(R.id.btn_cancel) as Button
        // tvTime is a field rather than a local so that onActivityResult can put the time picked
        // in UpdateStartTimeActivity (request 12) into this open dialog.
        tvTime = ml!!.findViewById(R.id.tv_time) as TextView
        var tvFromWhere = ml!!.findViewById(R.id.tv_from_where) as TextView
        var tvToWhere = ml!!.findViewById(R.id.tv_to_where) as TextView
        tvFromWhere.text = from
        tvToWhere.text = to
        tvTime.text = TimeUtil.getTodayDate() + " " + startTime
        btnSure.text = "确定"
        // The cancel button is handled by ShowSelectDialogClickListener, which is given this
        // dialog.
        btnCancel!!.setOnClickListener(ShowSelectDialogClickListener(dialog))
        tvTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var bundle = Bundle()
                startActivityForResult(UpdateStartTimeActivity::class.java, bundle, 12)
            }
        })

        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The time is read from tvTime when the button is pressed, so a time picked after
                // the dialog opened is the one sent.
                var userId = SharedPreferencesHelper.getInt(this@TongluTypeActivity, "userId")
                var friendSamewayId = samewayId
                var startTime = tvTime.text.toString()
                var content = AuthManager.instance.userInfo.nickName + "邀请本圈所有好友"
                var sendTime = System.currentTimeMillis()
                // The invite's title is the route name followed by "邀请"; for a name of "A" it
                // becomes "A邀请".
                var samewayName = name + "邀请"
                // The group invite goes out over the socket; the loop below then writes a local
                // copy per friend for this user's own history.
                var groupInvite = GroupInvite(userId, friendSamewayId, 5, startTime, content, sendTime, samewayName)
                MainActivity2.getInstance()!!.socketManager.groupInvite(groupInvite)
                for (it in mTongluData) {
                    // Entries whose friendId is 0 get no local message; each other friend gets a
                    // read, type 5 MessageDB holding the chosen time and samewayId.
                    if (it.friendId != 0) {
                        val messageDB = MessageDB()
                        messageDB.sendId = (userId)
                        messageDB.receiveId = (it.friendId)
                        messageDB.isRead = (true)
                        messageDB.messageType = (5)
                        messageDB.readStatus = (1)
                        messageDB.sameWayNameInfo = (name)
                        messageDB.startTime = (tvTime.text.toString())
                        messageDB.friendSamewayId = (samewayId)
                        messageDB.content = ("你邀请本圈所有好友组团打车")
                        messageDB.time = (System.currentTimeMillis())
                        messageDBDao.insert(messageDB)

                    }

                }
                // The list is requested again with the current page; it is only cleared first if
                // page is 0.
                getTongluFriend()
                // Event type 7 is posted on RxBus1 before the dialog closes.
                RxBus1.get().post(PaySuccessEvent(7))
                dialog!!.dismiss()
            }
        })
        dialog!!.show()
    }

    /**
     * Popup menu with three entries: group chat (handled by UserOperationMenuClickListener),
     * AddFriendActivity, and route setup for this type and samewayId.
     */
    private fun showUserOperationMenu() {
        val view = LayoutInflater.from(this).inflate(R.layout.add_layout, null)
        val popupWindow = PopupWindow(view,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        var llGroupChat = view.findViewById(R.id.ll_group_chat) as LinearLayout
        var llDelFriend = view.findViewById(R.id.ll_del_friend) as LinearLayout
        var llSetPath = view.findViewById(R.id.ll_set_path) as LinearLayout
        llGroupChat.setOnClickListener(UserOperationMenuClickListener(popupWindow))
        llDelFriend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(AddFriendActivity::class.java)
                popupWindow.dismiss()
            }
        })

        llSetPath.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var bundle = Bundle()
                bundle.putInt("type", type)
                bundle.putInt("samewayId", samewayId)
                startActivity(RouteSetActivity::class.java, bundle)
                popupWindow.dismiss()
            }
        })


        // A background drawable is set before isOutsideTouchable so that the popup can react to
        // touches outside its bounds.
        val bitmap = BitmapFactory.decodeFile(null as String?)
        popupWindow.setBackgroundDrawable(BitmapDrawable(resources, bitmap))
        popupWindow.isOutsideTouchable = true

        // Drops down from the title's right icon, shifted 100 pixels right and 30 pixels up.
        popupWindow.showAsDropDown(mTitleView.getRightImg(), 100, -30)
    }

    /**
     * Request 12 returns a start time for the invite dialog; request 11 returns the chat partner,
     * who is shown next to the current user in the group header.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            12 -> {
                if (data != null) {
                    var time = data.getStringExtra("time")
                    // This writes to tvTime, so it depends on showGoOutDialog having assigned it
                    // before UpdateStartTimeActivity was started.
                    tvTime.text = time
                }

            }
            11 -> {
                if (data != null) {
                    // The current user's nickname and id come from SharedPreferencesHelper; the
                    // partner's id and name come from the returned Intent, with 0 used if the id
                    // is missing.
                    val nickName = SharedPreferencesHelper.getString(this, "nickname")
                    val userId = SharedPreferencesHelper.getInt(this, "userId")
                    var teamUserId = data.getIntExtra("userId", 0)
                    var nickName2 = data.getStringExtra("name")

                    GlideUtils.loadSmallPic(this, userId, mIvHead1)
                    GlideUtils.loadSmallPic(this, teamUserId, mIvHead2)
                    mTvName1.text = nickName
                    mTvName2.text = nickName2
                    // The header and its shadow are only made visible here, after a chat returns
                    // with data.
                    mRlGroup.visibility = View.VISIBLE
                    mTvShadow.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so returning from a chat or the new-route screen reloads the
        // list; after pulls up page is above 0, so new rows are appended without the list being
        // cleared.
        getTongluFriend()

    }

    /**
     * Cycles 5, 4, 3, 2 over positions 0 to 9 and gives 0 for any other position; for example,
     * position 6 gives 3 and position 12 gives 0.
     */
    private fun getUserId(position: Int): Int {
        var result = 0
        when (position) {
            0 -> result = 5
            1 -> result = 4
            2 -> result = 3
            3 -> result = 2
            4 -> result = 5
            5 -> result = 4
            6 -> result = 3
            7 -> result = 2
            8 -> result = 5
            9 -> result = 4
        }
        return result
    }

}
