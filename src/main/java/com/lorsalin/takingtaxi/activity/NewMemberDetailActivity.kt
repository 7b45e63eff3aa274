/*
 * Shows another member's profile inside a shared route group and lets the viewer ask to become
 * route friends, block the member, or remove them from the group. initWidget reads the member,
 * tour and seat ids from the launching intent and calls result() to subscribe to six RxBus
 * channels. It then sends a member-info request through the main activity's socket manager.
 * Replies come back on those channels and are moved to the UI thread, where they fill the views
 * through setUserInfo, open one of two dialogs, show a toast, or close the screen. onDestroy
 * releases each stream under the same code it was registered with.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MyGridViewAdapter
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayout
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayoutAdapter
import com.lorsalin.takingtaxi.vo.AddBlack
import com.lorsalin.takingtaxi.vo.AddFriendTo1
import com.lorsalin.takingtaxi.vo.AllTongluType
import com.lorsalin.takingtaxi.vo.ContentAllTonglu
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.lorsalin.takingtaxi.vo.ContentTongluDetail
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.DeleteAMember
import com.lorsalin.takingtaxi.vo.FindMemberInfo
import com.lorsalin.takingtaxi.vo.GetFriendDetail
import com.lorsalin.takingtaxi.vo.Impression
import com.lorsalin.takingtaxi.vo.TongluDetail

import io.reactivex.Observable

class NewMemberDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTitleView: TitleView
    /**
     * Index of the route type picked in the add-friend dialog; selectDialog resets it to 0 and its
     * confirm button uses it to index wayList.
     */
    private var flag = 0
    private lateinit var mLlTime: LinearLayout
    private var mTvDelete: TextView? = null
    private lateinit var mLLFromWhere: LinearLayout
    private var mPlace: String? = null
    private lateinit var mTvPlace: TextView
    private var mFlFlag: FlowLayout? = null
    private var flowLayoutAdapter: FlowLayoutAdapter<Impression>? = null
    private lateinit var mIvHead: ImageView
    private lateinit var mIvSex: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvUserInfo: TextView
    private lateinit var mTvSignature: TextView
    private lateinit var mTvPersonValue: TextView
    private lateinit var mTvExpValue: TextView
    private lateinit var mTvShunPersnet: TextView
    private lateinit var mTvLikePersnet: TextView
    private lateinit var mPbSame: ProgressBar
    private lateinit var mPbLike: ProgressBar
    /**
     * Stays false until the add button is tapped; the 1112 handler ignores replies while it is
     * false, so the route dialog only opens after the user has asked for it.
     */
    private var show = false
    /**
     * Route id of the shown member, copied in setUserInfo and passed as samewayId to the payment
     * screen from showSelectDialog.
     */
    var samewayId = 0
    lateinit var mTongluDetail: TongluDetail
    private lateinit var list: ArrayList<Impression>
    /**
     * Route types from the latest 1112 reply; the dialog's confirm handler reads entries from here
     * by index, so it must match the list handed to the grid adapter.
     */
    private var wayList: List<AllTongluType>? = null

    private var mFriendId: Int = 0

    /**
     * Stays -1 when AuthManager holds no user info.
     */
    private var mUserId = -1    //登陆用户id

    private var sameWayUserId = -1  //所要查找的用户id
    /**
     * Becomes null if the launching intent has no tourId extra, and then the `!!` in the
     * FindMemberInfo and DeleteAMember calls throws.
     */
    private var mTourId: String? = "" //同路id
    private var mTourType = -1  //同路类型
    private var mSeatId = -1   //座位id
    /**
     * Taken from the isHead extra; its only effect is whether the delete view is shown.
     */
    private var mIsHead: Boolean? = false

    /**
     * One stream per reply channel, kept in fields so onDestroy can unregister each one with its
     * matching code.
     */
    private lateinit var applyAddOb: Observable<Any>
    private lateinit var addWayOb: Observable<Any>
    private lateinit var addBlackOb: Observable<Any>
    private lateinit var deleteOb: Observable<Any>
    private lateinit var addLabelOb: Observable<Any>
    private lateinit var tongluDetailOb: Observable<Any>

    override fun getRootLayoutId(): Int {
        return R.layout.activity_tonglu_detail
    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("团友")
        mTvDelete = ViewFindUtils.find(window.decorView, R.id.tv_delete)
        sameWayUserId = intent.getIntExtra("sameWayUserId", 0)
        mIsHead = intent.getBooleanExtra("isHead", false)
        mSeatId = intent.getIntExtra("seatId", 0)
        mTourType = intent.getIntExtra("tourType", 0)
        mTourId = intent.getStringExtra("tourId")

        mPlace = intent.getStringExtra("place")
        // Registration and the subscriptions in result() both happen before the findMemberInfo
        // request at the end of this method, so a listener is already on 1205 when the reply
        // arrives.
        tongluDetailOb = RxBus.getInstance().register(1205)
        applyAddOb = RxBus.getInstance().register(1112)
        addWayOb = RxBus.getInstance().register(1103)
        addBlackOb = RxBus.getInstance().register(1214)
        deleteOb = RxBus.getInstance().register(1206)
        addLabelOb = RxBus.getInstance().register(1116)
        result()
        val info = AuthManager.instance.userInfo
        if (info == null) {
            mUserId = -1
        } else {
            mUserId = info.userId
        }

        // getBooleanExtra falls back to false, so mIsHead is never null here and the cast
        // succeeds.
        if (mIsHead as Boolean) {
            mTvDelete!!.visibility = View.VISIBLE
        } else {
            mTvDelete!!.visibility = View.GONE
        }
        // The 1205 handler parses the reply to this request and passes it to setUserInfo.
        val findMemberInfo = FindMemberInfo(mUserId, sameWayUserId, mTourId!!.toString(), mTourType)
        MainActivity2.getInstance()!!.socketManager.findMemberInfo(findMemberInfo)
    }

    /**
     * Subscribes once to each channel. Each handler casts the event to the type that channel
     * carries, then switches to the UI thread before it touches views or dialogs.
     */
    private fun result() {
        val _this = this
        tongluDetailOb.subscribe { `object` ->
            val contentVo = `object` as ContentTongluDetail
            _this.runOnUiThread {
                val code = contentVo.code
                // A code of 0 counts as success; a null or non-zero code shows the content as a
                // toast instead.
                if (code != null && code == 0) {
                    val detail = contentVo.content
                    Logger.e("city = " + detail.city)
                    setUserInfo(detail)
                } else {
                    showToast(contentVo.content.toString())
                }
            }
        }
        // This channel carries a raw JSON string. It is parsed once as ContentVo just to read the
        // code, then again as ContentAllTonglu to get the route list.
        applyAddOb.subscribe { `object` ->
            val vo = GsonHelper.fromJson(`object` as String, ContentVo::class.java)
            _this.runOnUiThread {
                if (show) {
                    if (vo.code == 0) {
                        val tonglu = GsonHelper.fromJson(`object` as String, ContentAllTonglu::class.java)
                        wayList = tonglu.content
                        // An empty route list opens no dialog and shows no message.
                        if (wayList!!.size > 0) {
                            selectDialog(wayList)
                        }
                    } else {
                        showToast(vo.content.toString())
                    }
                }
            }
        }
        addWayOb.subscribe { `object` ->
            val vo = `object` as ContentVo
            _this.runOnUiThread {
                // On a non-zero code, the upgrade-and-pay dialog opens instead of a toast.
                if (vo.code == 0) {
                    T.showMine("申请添加同路好友成功")
                    finish()
                } else {
                    showSelectDialog()
                }
            }
        }
        addBlackOb.subscribe { `object` ->
            val vo = `object` as ContentVo
            _this.runOnUiThread { T.showMine(vo.content.toString()) }
        }
        // The screen closes only after a successful removal; any other code leaves it open and
        // shows the returned content.
        deleteOb.subscribe { `object` ->
            val info = `object` as ContentTeamInfo
            _this.runOnUiThread {
                val code = info.code
                if (code == null || code != 0) {
                    T.showMine(info.content.toString())
                } else {
                    T.showMine("剔除成功")
                    finish()
                }
            }
        }
        // Any event on 1116 re-sends the member-info request, so updated impressions come back
        // through 1205 and setUserInfo.
        addLabelOb.subscribe {
            _this.runOnUiThread {
                val findMemberInfo = FindMemberInfo(mUserId, sameWayUserId, mTourId!!.toString(), mTourType)
                MainActivity2.getInstance()!!.socketManager.findMemberInfo(findMemberInfo)
            }
        }
    }

    /**
     * Fills every profile view from the detail and rebuilds the impression tags. It runs on each
     * successful 1205 reply, so the list and adapter are recreated every time.
     */
    fun setUserInfo(tongluDetail: TongluDetail) {
        mTongluDetail = tongluDetail
        mTvPlace.text = mPlace
        mTvName.text = tongluDetail.nickName
        // A sex value of 0 picks the girl image; any other value picks the boy image.
        mIvSex.setImageResource(if (tongluDetail.sex == 0) R.mipmap.sex_girl_bg else R.mipmap.sex_boy_bg)
        // Blank age, job or company fields are skipped. A maritalStatus of 0 adds a single space,
        // and any other value adds 已婚. For example, age 28, job "driver", empty company, status 0
        // and city "X" give "28 driver  X", with two spaces before X.
        val sb = StringBuilder().apply {
            append(if (TextUtils.isEmpty(tongluDetail.age)) "" else tongluDetail.age.toString() + " ")
            append(if (TextUtils.isEmpty(tongluDetail.job)) "" else tongluDetail.job.toString() + " ")
            append(if (TextUtils.isEmpty(tongluDetail.company)) "" else tongluDetail.company.toString() + " ")
            append(if (tongluDetail.maritalStatus == 0) " " else "已婚 ")
            append(tongluDetail.city ?: "")
        }
        mTvUserInfo.text = sb.toString()
        // A null signature shows the placeholder text.
        mTvSignature.text = tongluDetail.signature ?: "这家伙很懒，什么都没有留下"
        mTvPersonValue.text = tongluDetail.popularity.toString()
        mTvExpValue.text = tongluDetail.experience.toString()
        // For example, samewayId 3 with sameWayPercent 60 gives 下班顺路60%; an unmapped id gives just
        // 顺路60%.
        mTvShunPersnet.text = "${getWayType(tongluDetail.samewayId)}顺路${tongluDetail.sameWayPercent}%"
        mPbSame.progress = tongluDetail.sameWayPercent
        mPbLike.progress = tongluDetail.likePercent
        mTvLikePersnet.text = "${tongluDetail.likePercent}%的人愿意"
        samewayId = tongluDetail.samewayId
        GlideUtils.loadSmallPic(this, tongluDetail.userId, mIvHead)

        val impression = tongluDetail.impression
        list = ArrayList()
        // impression must be non-null or the `!!` throws; an empty list still ends up holding the
        // add entry.
        for (i in impression!!) {
            list.add(i)
        }
        // trailing entry that opens the "add impression" page
        list.add(Impression(0, " + 印象 ", 0))
        // In both binding and clicking, id 0 marks the add entry.
        flowLayoutAdapter = object : FlowLayoutAdapter<Impression>(list) {

            override fun getItemLayoutID(position: Int, bean: Impression): Int {
                return R.layout.item_flag_layout
            }

            override fun bindDataToView(holder: ViewHolder, position: Int, bean: Impression) {
                // The add entry gets grey styling and shows its bare name. Real impressions show
                // the name and count, for example "friendly  (3)".
                if (bean.id == 0) {
                    holder.setBackgroundResource(R.id.tv, R.drawable.flag_bg_shape_c1c1c1)
                    holder.setTextColor(R.id.tv, Color.parseColor("#c1c1c1"))

                    holder.setText(R.id.tv, bean.name)
                } else {
                    holder.setText(R.id.tv, "${bean.name}  (${bean.num})")
                }
                holder.setInVisible(R.id.iv)
            }

            override fun onItemClick(position: Int, bean: Impression) {
                // Only the add entry reacts to a tap; it opens AddLabelActivity with the member's
                // user id and the full detail.
                if (bean.id == 0) {
                    val bundle = Bundle().apply {
                        putInt("memberId", tongluDetail.userId)
                        putSerializable("tongluDetail", tongluDetail)
                    }
                    this@NewMemberDetailActivity.startActivity(AddLabelActivity::class.java, bundle)
                }
            }

            override fun onItemLongClick(position: Int, bean: Impression?) {
                super.onItemLongClick(position, bean)

            }
        }
        mFlFlag!!.setAdapter(flowLayoutAdapter)
    }

    /**
     * Each code here matches the one its stream was registered under in initWidget.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1205, tongluDetailOb)
        RxBus.getInstance().unRegister(1112, applyAddOb)
        RxBus.getInstance().unRegister(1103, addWayOb)
        RxBus.getInstance().unRegister(1214, addBlackOb)
        RxBus.getInstance().unRegister(1206, deleteOb)
        RxBus.getInstance().unRegister(1116, addLabelOb)

    }

    override fun setOnClickListener() {


        // Sets show so the 1112 handler acts on the reply to this request.
        findViewById<View>(R.id.rl_add).setOnClickListener {
            show = true
            val detail = GetFriendDetail(AuthManager.instance.userInfo.userId, sameWayUserId)
            MainActivity2.getInstance()!!.socketManager.getFriendDetail(detail)
        }
        // The block result comes back on 1214 and is shown as a toast.
        findViewById<View>(R.id.tv_black).setOnClickListener {
            val black = AddBlack(mUserId, sameWayUserId)
            MainActivity2.getInstance()!!.socketManager.toDeFriend(black)
        }
        // Uses mTongluDetail, so setUserInfo must have run before this tap; the head screen is
        // started with request code 119.
        findViewById<View>(R.id.iv_head).setOnClickListener {
            val bundle = Bundle().apply {
                putString("head", HeadImageUrl.getUrl(mTongluDetail.userId))
                putInt("from", 0)
            }
            this@NewMemberDetailActivity.startActivityForResult(MyHeadActivity::class.java, bundle, 119)
        }
        // The removal result comes back on 1206.
        findViewById<View>(R.id.tv_delete).setOnClickListener {
            val deleteAMember = DeleteAMember(mUserId, mTourId!!, mTourType, mSeatId)
            MainActivity2.getInstance()!!.socketManager.deleteDeMember(deleteAMember)
        }
    }

    /**
     * Binds every view that setUserInfo writes to. The start-time and origin rows are hidden
     * because this screen only shows the destination.
     */
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView

        val rootView = window.decorView
        mLlTime = ViewFindUtils.find(rootView, R.id.ll_start_time)
        mFlFlag = ViewFindUtils.find(rootView, R.id.fl_flag)
        mIvHead = ViewFindUtils.find(rootView, R.id.iv_head)
        mIvSex = ViewFindUtils.find(rootView, R.id.iv_sex)
        mTvName = ViewFindUtils.find(rootView, R.id.tv_name)
        mTvUserInfo = ViewFindUtils.find(rootView, R.id.tv_user_info)
        mTvSignature = ViewFindUtils.find(rootView, R.id.tv_signature)
        mTvPersonValue = ViewFindUtils.find(rootView, R.id.tv_person_value)
        mTvExpValue = ViewFindUtils.find(rootView, R.id.tv_exp_value)
        mTvShunPersnet = ViewFindUtils.find(rootView, R.id.tv_shun_persent)
        mTvLikePersnet = ViewFindUtils.find(rootView, R.id.tv_like_persent)
        mPbSame = ViewFindUtils.find(rootView, R.id.pb_same)
        mPbLike = ViewFindUtils.find(rootView, R.id.pb_like)
        mTvPlace = ViewFindUtils.find(rootView, R.id.tv_to_where)
        mLLFromWhere = ViewFindUtils.find(rootView, R.id.ll_from_where)
        mLlTime.visibility = View.GONE
        mLLFromWhere.visibility = View.GONE

    }

    override fun onClick(v: View) {
        when (v.id) {

            else -> {
            }
        }
    }

    /**
     * Shows the route types in a grid. Tapping a cell moves the highlight and stores its index in
     * flag, and confirming sends an add-friend request built from wayList at that index.
     */
    fun selectDialog(list: List<AllTongluType>?) {
        val _this = this
        val dialog = Dialog(_this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows; FLAG_DIM_BEHIND darkens the activity behind the dialog.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val inflate = View.inflate(_this, R.layout.dialog_add_tonglu, null)
        dialog.setContentView(inflate as LinearLayout)
        val mBtnConfirm =  inflate.findViewById<View>(R.id.btn_sure) as Button
        val mBtnCancel =  inflate.findViewById<View>(R.id.btn_cancel) as Button
        val mGvShowWay = inflate.findViewById<View>(R.id.gv_way) as GridView
        val adapter = MyGridViewAdapter(_this)
        adapter.setData(list, 0)
        // flag starts at 0 so that confirming without tapping a cell uses the first route.
        flag = 0
        mGvShowWay.adapter = adapter
        mGvShowWay.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            adapter.setSeclection(position)
            adapter.notifyDataSetChanged()
            flag = position
        }
        mBtnCancel.setOnClickListener { dialog.dismiss() }
        mBtnConfirm.setOnClickListener {
                // The reply comes back on 1103: success closes the screen, and failure opens
                // showSelectDialog.
                val to = AddFriendTo1(AuthManager.instance.userInfo.userId, sameWayUserId, wayList!![flag].samewayId,
                        wayList!![flag].friendSamewayId, mTongluDetail.nickName, wayList!![flag].name)
                MainActivity2.getInstance()!!.socketManager.addFriendTo(to)
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Tells the user the commute circle is full and offers a paid upgrade. Confirming opens
     * NewPayActivity with request code 106, a fixed price of 20.00, billType 10 and this member's
     * samewayId.
     */
    fun showSelectDialog() {
        val _this = this
        val dialog = Dialog(_this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val inflate = View.inflate(_this, R.layout.dialog_to_level_flag, null)
        dialog.setContentView(inflate as LinearLayout)
        val mTvContent =  inflate.findViewById<View>(R.id.tv_content) as TextView
        val mBtnConfirm =  inflate.findViewById<View>(R.id.btn_sure) as Button
        val mBtnCancel =  inflate.findViewById<View>(R.id.btn_cancel) as Button
        // Html.fromHtml renders the font tag, so the price shows in the given colour.
        mTvContent.text = Html.fromHtml("对不起，您的上班同路圈子已满20人，升级为超级圈子后人员上限可以增加到100人，升级一个超级圈子需要支付<font color='#FFAA00'>\u00a520</font>元")
        mBtnConfirm.text = "确定"
        mBtnCancel.setOnClickListener { dialog.dismiss() }
        mBtnConfirm.setOnClickListener {
            val b = Bundle().apply {
                putString("nowPrice", "20.00")
                putString("desc", "升级为超级圈子费用")
                putInt("samewayId", samewayId)
                putInt("billType", 10)
            }
            this@NewMemberDetailActivity.startActivityForResult(NewPayActivity::class.java, b, 106)
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Maps codes 2 to 6 to a label. Any other value, including 0 and 1, gives an empty string, so
     * the percent text then starts directly with 顺路.
     */
    private fun getWayType(wayType: Int): String {
        when (wayType) {
            2 -> return "上班"
            3 -> return "下班"
            4 -> return "上学"
            5 -> return "放学"
            6 -> return "其他"
        }
        return ""
    }

}
