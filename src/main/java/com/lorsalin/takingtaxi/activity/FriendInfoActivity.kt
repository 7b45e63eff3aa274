/*
 * Shows a recommended same-route person's profile and lets the user ask to add them to a shared
 * route or put them on the blacklist. initWidget reads the intent extras, registers numbered RxBus
 * channels, subscribes their handlers in result() and then asks socketManager for the person's
 * detail. Replies come back on those channels, and each handler moves to the UI thread. Adding
 * runs applyAdd, the 1112 handler, selectDialog, addFriendTo and then the 1103 handler, which
 * either finishes or offers a paid upgrade. Blacklisting runs the confirm dialog, addBlack and the
 * 1214 handler, and onDestroy unregisters all five channels.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MyGridViewAdapter
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayout
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayoutAdapter
import com.lorsalin.takingtaxi.vo.AddBlack
import com.lorsalin.takingtaxi.vo.AddFriendTo1
import com.lorsalin.takingtaxi.vo.AllTongluType
import com.lorsalin.takingtaxi.vo.ContentAllTonglu
import com.lorsalin.takingtaxi.vo.ContentTongluDetail
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.GetFriendDetail
import com.lorsalin.takingtaxi.vo.GetTongluDetail
import com.lorsalin.takingtaxi.vo.Impression
import com.lorsalin.takingtaxi.vo.TongluDetail
import io.reactivex.Observable

/**
 * 同路好友信息页面
 */

class FriendInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * title
     */
    private lateinit var mTitleView: TitleView
    /**
     * Id of the person shown, from the friendId extra (0 when absent); used for the head image URL
     * and in the socket requests.
     */
    private var mFriendId = -1
    private var mStartTime: String? = null
    private var mFromWhere: String? = null
    private var mToWhere: String? = null
    /**
     * From the sameWayPercent extra (0 when absent); shown both as text and as the progress of
     * mPbSame.
     */
    private var sameWayPercent = -1
    private lateinit var mIvHead: ImageView
    private lateinit var mIvSex: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvStartTime: TextView
    private lateinit var mTvFromWhere: TextView
    private lateinit var mTvToWhere: TextView
    private lateinit var mTvUserInfo: TextView
    private lateinit var mTvSignature: TextView
    private lateinit var mTvPersonValue: TextView
    private lateinit var mTvExpValue: TextView
    private lateinit var mTvShunPersnet: TextView
    private lateinit var mTvLikePersnet: TextView
    private lateinit var mPbSame: ProgressBar
    private lateinit var mPbLike: ProgressBar

    /**
     * Logged-in user's id, or -1 when AuthManager has no user info; sent as the requester in
     * socket requests.
     */
    private var mUserId = -1
    private var mRlAdd: RelativeLayout? = null
    private var mTvBlack: TextView? = null
    private var mWaytype: String? = null
    private var mFlFlag: FlowLayout? = null
    private lateinit var tongluDetail: TongluDetail
    /**
     * Set by setUserInfo once the 1305 reply succeeds; selectDialog reads its nickName, so the
     * confirm button there needs the detail loaded first, or lateinit access throws.
     */
    lateinit var mTongluDetail: TongluDetail
    private lateinit var flowLayoutAdapter: FlowLayoutAdapter<Impression>
    /**
     * Backing list for the impression flow layout, created in initWidget and filled by
     * setUserInfo.
     */
    private lateinit var list: ArrayList<Impression>
    //申请添加同路后，显示弹框的标志
    private var show = false
    /**
     * Dialog kinds passed to showSelectDialog to pick the prompt text and the action of its
     * confirm button.
     */
    private val TYPE_ADD_BLACK = 0
    private val TYPE_APPLY_ADD = 1
    /**
     * Observables returned by RxBus register, kept so onDestroy can unregister the same instances
     * under the same keys.
     */
    private lateinit var tongluDetailOb: Observable<Any>
    private lateinit var applyAddOb: Observable<Any>
    private lateinit var addWayOb: Observable<Any>
    private lateinit var addBlackOb: Observable<Any>
    private lateinit var toDeFriendOb: Observable<Any>
    /**
     * ContentAllTonglu返回的数据集合
     */
    private var wayList: List<AllTongluType>? = null

    /**
     * Route id chosen in selectDialog, remembered so a failed 1103 reply can pass it on to
     * showUpdateDialog.
     */
    var samewayId = 0

    /**
     * Uses the lateinit views, so findViewsById must already have run.
     */
    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("推荐同路人")
        mFriendId = intent.getIntExtra("friendId", 0)
        mStartTime = intent.getStringExtra("startTime")
        mFromWhere = intent.getStringExtra("fromWhere")
        mToWhere = intent.getStringExtra("toWhere")
        mWaytype = intent.getStringExtra("mWaytype")
        sameWayPercent = intent.getIntExtra("sameWayPercent", 0)
        // Channels are registered before result() subscribes to them, because the subscriptions
        // read these lateinit fields.
        tongluDetailOb = RxBus.getInstance().register(1305)
        applyAddOb = RxBus.getInstance().register(1112)
        addWayOb = RxBus.getInstance().register(1103)
        addBlackOb = RxBus.getInstance().register(1106)
        toDeFriendOb = RxBus.getInstance().register(1214)
        result()

        mUserId =  AuthManager.instance.userInfo?.userId ?: -1
        val friendDetail= GetTongluDetail(mUserId,mFriendId)
        // Requests the person's detail; the reply is handled by the 1305 subscription set up
        // above.
        MainActivity2.getInstance()!!.socketManager.getTongluDetail(friendDetail)

        // Disk and memory caching are both off, so the head image is fetched again each time; the
        // default head image is shown if loading fails.
        Glide.with(this).load(HeadImageUrl.getUrl(mFriendId))
                .diskCacheStrategy(DiskCacheStrategy.NONE)//不做磁盘缓存
                .skipMemoryCache(true)
                .error(R.mipmap.new_defaut_head_bg)
                .into(mIvHead)
        mTvStartTime.setText(mStartTime)
        mTvFromWhere.setText(mFromWhere)
        mTvToWhere.setText(mToWhere)
        // Must exist before setUserInfo appends impressions to it.
        list = ArrayList()


    }
    /**
     * Subscribes the reply handlers. The subscriptions set no scheduler, so each handler posts its
     * UI work with runOnUiThread.
     */
    private  fun result(){
        tongluDetailOb.subscribe { `object` ->
            val data = `object` as ContentTongluDetail
            runOnUiThread {
                // Code 0 means success and fills the profile; any other code only shows the
                // returned content as a toast.
                if (data.code == 0) {
                    tongluDetail = data.content
                    Logger.e("city = " + tongluDetail.city)
                    setUserInfo(tongluDetail)
                } else {
                    showToast(data.content.toString())
                }
            }
        }
       // This payload arrives as a raw JSON string. It is parsed once as ContentVo to read the
       // code, then again as ContentAllTonglu for the route list.
       applyAddOb.subscribe { `object` ->
            val vo = GsonHelper.fromJson(`object` as String,ContentVo::class.java)
            runOnUiThread {
                // Replies are ignored until applyAdd has set show, so the route dialog opens only
                // after the user asked to add.
                if (show){
                    if (vo.code == 0) {
                        val data: ContentAllTonglu = GsonHelper.fromJson(`object` as String, ContentAllTonglu::class.java)
                        wayList = data.content
                        // An empty route list opens no dialog.
                        if (wayList!!.size > 0) {
                            selectDialog(wayList)
                        }
                    } else {
                        showToast(vo.content.toString())
                    }
                }
            }

        }
        // Success tells other screens through RxBus1, returns RESULT_OK and closes; any non-zero
        // code offers the upgrade dialog for the route chosen in selectDialog.
        addWayOb.subscribe { `object` ->
            val vo = `object` as ContentVo
            runOnUiThread {
                if (vo.code == 0) {
                    RxBus1.get().post(PaySuccessEvent(9))
                    T.showMine("申请添加同路好友成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showUpdateDialog(samewayId)
                }
            }
        }
        // Shows the returned content and closes with RESULT_OK whatever the code is.
        addBlackOb.subscribe { `object` ->
            val vo = `object` as ContentVo
            runOnUiThread {
                T.showMine(vo.content.toString())
                RxBus1.get().post(PaySuccessEvent(9))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Fills the profile views from a successful detail reply and builds the impression tags.
     */
    fun setUserInfo(tongluDetail: TongluDetail) {
        mTongluDetail = tongluDetail
        val nickName = tongluDetail.nickName
        val sex = tongluDetail.sex
        val age = tongluDetail.age
        val job = tongluDetail.job
        val company = tongluDetail.company
        val maritalStatus = tongluDetail.maritalStatus
        val city = tongluDetail.city
        val signature = tongluDetail.signature
        val popularity = tongluDetail.popularity
        val experience = tongluDetail.experience
        val likePercent = tongluDetail.likePercent
        mTvName.text = nickName
        // Sex 0 shows the girl icon; any other value shows the boy icon.
        mIvSex.setImageResource(if (sex == 0) R.mipmap.sex_girl_bg else R.mipmap.sex_boy_bg)
        // Empty parts are skipped and the others are joined by spaces. Example: age "25", job
        // empty, company "X", maritalStatus 0, city "Y" gives "25 X  Y", because the single-space
        // branch for status 0 adds a second space; any non-zero status inserts "已婚 " instead.
        mTvUserInfo.text = ((if (TextUtils.isEmpty(age)) "" else "$age ") + (if (TextUtils.isEmpty(job)) "" else "$job ") + (if (TextUtils.isEmpty(company)) "" else "$company ") + (if (maritalStatus == 0) " " else "已婚 ") + (if (city == null) "" else city)
        )
        // A null signature shows a fixed placeholder text.
        mTvSignature.text = if (signature == null) "这家伙很懒，什么都没有留下" else signature
        mTvPersonValue.text =popularity.toString() + ""
        mTvExpValue.text = experience.toString() + ""
        // Example: mWaytype "上班" and sameWayPercent 80 give "上班顺路80%".
        mTvShunPersnet.text = mWaytype + "顺路" + sameWayPercent + "%"
        mPbSame.progress = sameWayPercent
        mPbLike.progress = likePercent

       // The impression list must be non-null here, or the !! throws.
       val impression: List<Impression> = tongluDetail.impression!!
        for (impression1 in impression) {
            list.add(impression1)
        }
        // Tags with id 0 get a grey background and text and show only the name; others show the
        // count, for example name "守时" with num 3 gives "守时  (3)". The icon view is hidden on
        // every tag.
        flowLayoutAdapter = object : FlowLayoutAdapter<Impression>(list) {
            override fun bindDataToView(holder: ViewHolder, position: Int, bean: Impression) {
                if (bean.id == 0) {
                    holder.setBackgroundResource(R.id.tv, R.drawable.flag_bg_shape_c1c1c1)
                    holder.setTextColor(R.id.tv, Color.parseColor("#c1c1c1"))
                    holder.setText(R.id.tv, bean.name)
                } else {
                    holder.setText(R.id.tv, bean.name+"  ("+bean.num+")")
                }
                holder.setInVisible(R.id.iv)
            }

            override fun onItemClick(position: Int, bean: Impression) {
                bean.id
            }

            override fun onItemLongClick(position: Int, bean: Impression?) {
                super.onItemLongClick(position, bean)
            }

            override fun getItemLayoutID(position: Int, bean: Impression): Int {
                return R.layout.item_flag_layout
            }
        }
        // mFlFlag is nullable but is set in findViewsById, which must have run before this.
        mFlFlag!!.adapter = flowLayoutAdapter
    }

    /**
     * Keys must match the ones used in initWidget so the same observables are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1305, tongluDetailOb)
        RxBus.getInstance().unRegister(1112, applyAddOb)
        RxBus.getInstance().unRegister(1103, addWayOb)
        RxBus.getInstance().unRegister(1106, addBlackOb)
        RxBus.getInstance().unRegister(1214, toDeFriendOb)
    }
    override fun setOnClickListener() {
        // Tapping the head opens MyHeadActivity with the same image URL and from set to 0.
        mIvHead.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("head", HeadImageUrl.getUrl(mFriendId))
            bundle.putInt("from", 0)
            startActivity(MyHeadActivity::class.java, bundle)
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_tonglu_detail
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        val view = this.window.decorView
        mFlFlag = ViewFindUtils.find(view, R.id.fl_flag)
        mIvHead = ViewFindUtils.find(view, R.id.iv_head)
        mIvSex = ViewFindUtils.find(view, R.id.iv_sex)
        mTvName = ViewFindUtils.find(view, R.id.tv_name)
        mTvStartTime = ViewFindUtils.find(view, R.id.tv_start_time)
        mTvFromWhere = ViewFindUtils.find(view, R.id.tv_from_where)
        mTvToWhere = ViewFindUtils.find(view, R.id.tv_to_where)
        mTvUserInfo = ViewFindUtils.find(view, R.id.tv_user_info)
        mTvSignature = ViewFindUtils.find(view, R.id.tv_signature)
        mTvPersonValue = ViewFindUtils.find(view, R.id.tv_person_value)
        mTvExpValue = ViewFindUtils.find(view, R.id.tv_exp_value)
        mTvShunPersnet = ViewFindUtils.find(view, R.id.tv_shun_persent)
        mTvLikePersnet = ViewFindUtils.find(view, R.id.tv_like_persent)
        mPbSame = ViewFindUtils.find(view, R.id.pb_same)
        mPbLike = ViewFindUtils.find(view, R.id.pb_like)
        // Adding goes straight to applyAdd with no confirmation; the route dialog that follows
        // serves as the confirmation.
        view.findViewById<View>(R.id.rl_add).setOnClickListener {
                applyAdd()
        }
        // Blacklisting asks for confirmation first through showSelectDialog.
        view.findViewById<View>(R.id.tv_black).setOnClickListener {
            showSelectDialog(TYPE_ADD_BLACK)
        }
    }



    /**
     * 添加同路好友 和添加黑名单的dialog
     */
    private fun showSelectDialog(type: Int) {
        val aDialog = Dialog(this)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the inflated layout's own shape show, and the flag
        // added below dims the screen behind it.
        aDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        //背景变暗
        aDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lin1 = View.inflate(this, R.layout.dialog_to_pay_flag, null) as LinearLayout
        aDialog.setContentView(lin1)
        val tvContent = lin1.findViewById(R.id.tv_content) as TextView
        val btnSure = lin1.findViewById(R.id.btn_sure) as Button
        val btnCancel = lin1.findViewById(R.id.btn_cancel) as Button
        if (type == TYPE_ADD_BLACK) {
            tvContent.text = "您是否要将TA加入黑名单？"
        } else if (type == TYPE_APPLY_ADD) {
            tvContent.text = "您是否要加TA为好友？"
        }
        tvContent.textSize = 18f
        tvContent.gravity = Gravity.CENTER
        btnSure.text = "确定"
        btnCancel.setOnClickListener { aDialog.dismiss() }
        // Runs the action for the dialog's type, then dismisses the dialog.
        btnSure.setOnClickListener {
            if (type == TYPE_ADD_BLACK) {
                addBlack()

            } else if (type == TYPE_APPLY_ADD) {
                applyAdd()
            }
            aDialog.dismiss()
        }
        aDialog.show()
    }

    /**
     * 加入黑名单
     */
    private fun addBlack() {
        // Subscribes to the 1214 channel before sending, so the reply to toDeFriend has a handler
        // when it arrives.
        val black: AddBlack = AddBlack(mUserId, mFriendId)
        addBlackResult()
        MainActivity2.getInstance()!!.socketManager.toDeFriend(black)
    }
    private var addBlackSubscribed = false
    @SuppressLint("CheckResult")
    private  fun addBlackResult(){
        // Guards against adding a second subscription when the user confirms the blacklist more
        // than once, which would handle each reply twice.
        if (addBlackSubscribed) return
        addBlackSubscribed = true
        toDeFriendOb.subscribe { `object` ->
            val response = `object` as ContentVo
            runOnUiThread {
                // On success the screen closes with RESULT_OK; the returned content is shown as a
                // toast whether or not the code is 0.
                if (response.code == 0) {
                    RxBus1.get().post(PaySuccessEvent(9))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                showToast(response.content.toString())
            }
        }
    }

    /**
     * 申请添加同路好友
     */
    private fun applyAdd() {
        // Enables the 1112 handler. The flag is not reset here, so later replies on that channel
        // also open the route dialog.
        show = true
        //获取同路好友列表
        val detail= GetFriendDetail(mUserId,mFriendId)
        // The reply, a JSON list of routes, is handled by the 1112 subscription.
        MainActivity2.getInstance()!!.socketManager.getFriendDetail(detail)
    }

    override fun onClick(v: View) {
        v.id
    }
    fun selectDialog(list: List<AllTongluType>?) {
        // Resets the selection to the first route, so pressing confirm without tapping a cell
        // picks index 0.
        flag = 0
        val aDialog = Dialog(this)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        //背景变暗
        aDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lin1 = View.inflate(this, R.layout.dialog_add_tonglu, null) as LinearLayout
        aDialog.setContentView(lin1)
        val btnSure = lin1.findViewById(R.id.btn_sure) as Button
        val btnCancel = lin1.findViewById(R.id.btn_cancel) as Button
        val gvWay = lin1.findViewById(R.id.gv_way) as GridView
        val adapter = MyGridViewAdapter(this)
        adapter.setData(list, 0)
        gvWay.adapter = adapter
        // Highlights the tapped cell and stores its index in flag for the confirm button.
        gvWay.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            adapter.setSeclection(position)
            adapter.notifyDataSetChanged()
            flag = position
        }
        btnCancel.setOnClickListener { aDialog.dismiss() }
        btnSure.setOnClickListener {
            //申请添加同路好友
            samewayId = wayList!!.get(flag).samewayId
            // Sends the user id, the person's id, both sides' route ids, the person's nickname and
            // the route name; the reply is handled by the 1103 subscription.
            val to: AddFriendTo1 = AddFriendTo1(AuthManager.instance.userInfo.userId, mFriendId,wayList!!.get(flag).samewayId,wayList!!.get(flag).friendSamewayId,mTongluDetail.nickName,wayList!!.get(flag).name)
            MainActivity2.getInstance()!!.socketManager.addFriendTo(to)
            aDialog.dismiss()
        }
        // Skips showing the dialog while the activity is finishing, since its window is going
        // away.
        if (!isFinishing) {
            aDialog.show()
        }
    }
    /**
     * Index of the selected route in selectDialog's grid.
     */
    private var flag = 0
    /**
     * 是否升级同路圈的 dialog
     *
     */
    fun showUpdateDialog(samewayId: Int) {
        val aDialog = Dialog(this)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        //背景变暗
        aDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lin1 = View.inflate(this, R.layout.dialog_to_level_flag, null) as LinearLayout
        aDialog.setContentView(lin1)
        val tvContent = lin1.findViewById(R.id.tv_content) as TextView
        val btnSure = lin1.findViewById(R.id.btn_sure) as Button
        val btnCancel = lin1.findViewById(R.id.btn_cancel) as Button
        // Html.fromHtml lets the font tag colour the price text; the message and its figures are
        // fixed here.
        tvContent.text = Html.fromHtml("对不起，您的上班同路圈子已满" + 20 +
                "人，升级为超级圈子后人员上限可以增加到" + 100 + "人，升级一个超级圈子需要支付<font color='#FFAA00'>¥" +
                "20" + "</font>元")
        btnSure.text = "确定"
        btnCancel.setOnClickListener { aDialog.dismiss() }
        // Opens NewPayActivity for a result with the fixed price "20.00", a description, the route
        // id, billType 10 and request code 106.
        btnSure.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("nowPrice", "20.00")
            bundle.putString("desc", "升级为超级圈子费用")
            bundle.putInt("samewayId", samewayId)
            bundle.putInt("billType", 10)
            startActivityForResult(NewPayActivity::class.java, bundle, 106)
            aDialog.dismiss()
        }
        if (!isFinishing) {
            aDialog.show()
        }
    }

    /**
     * way_type: 2标识上班, 3标识下班, 4标识上学, 5标识放学, 6标识其他
     */
    private fun getWayType(wayType: Int): String? {
        // Maps codes 2 to 6 to their labels as listed above; any other code returns an empty
        // string. Example: 4 gives "上学".
        var type: String? = ""
        if (wayType == 2) {
            type = "上班"
        } else if (wayType == 3) {
            type = "下班"
        } else if (wayType == 4) {
            type = "上学"
        } else if (wayType == 5) {
            type = "放学"
        } else if (wayType == 6) {
            type = "其他"
        }
        return type
    }
}
