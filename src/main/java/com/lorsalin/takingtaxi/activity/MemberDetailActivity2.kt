/*
 * Shows one fellow traveller's profile and lets the user cancel their seat, delete them as a
 * friend, blacklist them or add an impression. initWidget reads the member from the intent extras,
 * registers RxBus observables for socket replies 1102, 1206, 1105, 1116 and 1214, subscribes to
 * them, and only then sends requests through MainActivity2's socket manager. The 1102 reply fills
 * the views through setUserInfo, and a 1116 event sends the detail request again so the page
 * redraws. The 1206, 1105 and 1214 replies finish the activity on success. The shared state is the
 * intent values plus tongluDetail, which is set only after a successful 1102 reply, and onDestroy
 * unregisters all five observables.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.greendao.MessageDBDao
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayout
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayoutAdapter
import com.lorsalin.takingtaxi.vo.AddBlack1
import com.lorsalin.takingtaxi.vo.CloseMember
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.lorsalin.takingtaxi.vo.ContentTongluDetail
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.DeleteFriend
import com.lorsalin.takingtaxi.vo.GetFriendDetail
import com.lorsalin.takingtaxi.vo.Impression
import com.lorsalin.takingtaxi.vo.TongluDetail
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

/**
 * initWidget reads views that findViewsById assigns, so findViewsById must run first or the
 * lateinit view fields throw on access.
 */
class MemberDetailActivity2: BaseActivity(), View.OnClickListener {
    override fun getRootLayoutId() = R.layout.activity_member_details

    private lateinit var mTitleView: TitleView

    private lateinit var mTvTime: TextView
    /**
     * This is the only nullable view; setUserInfo dereferences it with !!, so it must exist in
     * activity_member_details.
     */
    private var mFlFlag: FlowLayout? = null

    private lateinit var mIvHead: ImageView
    private lateinit var mIvSex: ImageView

    private lateinit var mTvName: TextView
    private lateinit var mTvUserInfo: TextView
    private lateinit var mTvSignature: TextView
    private lateinit var mTvPersonValue: TextView
    private lateinit var mTvExpValue: TextView
    private lateinit var mTvShunPersnet: TextView
    private lateinit var mTvAddr: TextView
    private lateinit var mTvGo: TextView
    private lateinit var mTvLikePersnet: TextView

    private lateinit var mPbSame: ProgressBar
    private lateinit var mPbLike: ProgressBar

    private lateinit var mRlDelete: RelativeLayout
    private lateinit var mRlAddBack: LinearLayout

    private lateinit var mLlBottom: LinearLayout
    private lateinit var mLlCustom: LinearLayout

    /**
     * This holds the impression chips for the current flow layout. setUserInfo replaces it on each
     * 1102 reply and may add an extra "+ 印象" chip at the end.
     */
    private lateinit var list: ArrayList<Impression>
    /**
     * This comes from the intent, and only when it is true does initWidget make the bottom bar
     * visible.
     */
    private  var isCanDelete = false
    private lateinit var deleteMemberOb: Observable<Any>
    private lateinit var deleteFriendOb: Observable<Any>
    private lateinit var addLabelOb: Observable<Any>
    private lateinit var toDeFriendOb: Observable<Any>
    private  var seatId = 0
    private  var memberName: String? = null
    private  var fromWhere: String? = null
    private  var toWhere: String? = null
    /**
     * The -1 is never read, because initWidget always overwrites it with getIntExtra and a default
     * of 0.
     */
    private  var sameWayPercent = -1
    private  var startTime = ""

    private  var likes = 0
    private  var samewayId = 0
    private  var tourType = 0
    private var memberId = 0
    private var type = 0

    private lateinit var memberInfoOb: Observable<Any>
    private lateinit var tongluDetail: TongluDetail
    private lateinit var flowLayoutAdapter: FlowLayoutAdapter<Impression>


    override fun findViewsById() {
        // The title view is looked up on the activity itself, while every other view is found
        // under the window's decor view.
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        val decorView = window.decorView
        mTvTime = ViewFindUtils.find(decorView, R.id.tv_time)
        mFlFlag = ViewFindUtils.find(decorView, R.id.fl_flag)
        mIvHead = ViewFindUtils.find<ImageView>(decorView, R.id.iv_head)
        mIvSex = ViewFindUtils.find<ImageView>(decorView, R.id.iv_sex)
        mTvName = ViewFindUtils.find<TextView>(decorView, R.id.tv_name) //用户名称
        mTvUserInfo = ViewFindUtils.find<TextView>(decorView, R.id.tv_user_info) //年纪 职业 公司 婚否 城市
        mTvSignature = ViewFindUtils.find<TextView>(decorView, R.id.tv_signature) //签名

        mTvPersonValue = ViewFindUtils.find<TextView>(decorView, R.id.tv_person_value) //人缘
        mTvExpValue = ViewFindUtils.find<TextView>(decorView, R.id.tv_exp_value) //经验

        mTvShunPersnet = ViewFindUtils.find<TextView>(decorView, R.id.tv_shun_persent)
        mTvAddr = ViewFindUtils.find<TextView>(decorView, R.id.tv_addr)
        mTvGo = ViewFindUtils.find<TextView>(decorView, R.id.tv_go)

        mTvLikePersnet = ViewFindUtils.find<TextView>(decorView, R.id.tv_like_persent)

        mRlDelete = ViewFindUtils.find<RelativeLayout>(decorView, R.id.rl_delete)
        mRlAddBack = ViewFindUtils.find(decorView, R.id.ll_add_black)
        mLlBottom = ViewFindUtils.find<LinearLayout>(decorView, R.id.ll_bottom)

        mPbSame = ViewFindUtils.find<ProgressBar>(decorView, R.id.pb_same)
        mPbLike = ViewFindUtils.find<ProgressBar>(decorView, R.id.pb_like)
        mLlCustom = ViewFindUtils.find(decorView, R.id.ll_custom)

    }

    override fun initWidget() {
        mTitleView.setTitle("路友详情")

        val intent = intent
        // Each extras!! throws if the intent carries no extras bundle at all, so callers must
        // always pass a bundle.
        memberId = intent.extras!!.getInt("memberId")
        Logger.e("memberId == " + memberId)
        samewayId = intent.extras!!.getInt("samewayId")
        seatId = intent.extras!!.getInt("seatId")
        memberName = intent.extras!!.getString("memberName")
        fromWhere = intent.extras!!.getString("fromWhere")
        toWhere = intent.extras!!.getString("toWhere")
        isCanDelete = intent.extras!!.getBoolean("isCanDelete")
        // A missing extra gives 0 here, which leaves the "same way" bar empty and shows "0%".
        sameWayPercent = intent.getIntExtra("sameWayPercent", 0)
        tourType = intent.extras!!.getInt("tourType")
        // The !! makes "startTime" a required extra, so the activity crashes in initWidget without
        // it.
        startTime = intent.extras!!.getString("startTime")!!
        // The default 0 maps to "上班" in getTitle, so a missing type still produces a label.
        type = intent.extras!!.getInt("type", 0)
        mTvTime.text = startTime
        mTvAddr.text = fromWhere
        mTvGo.text = toWhere
        mTvName.text = memberName
        // The avatar is loaded from memberId alone, before any server data arrives.
        GlideUtils.loadSmallPic(this,memberId,mIvHead)

        if (isCanDelete) {
            mLlBottom.visibility = View.VISIBLE
        }
        // This user id is captured once here and reused by the friend-detail, delete-friend and
        // add-label requests below.
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        // 路友信息
        memberInfoOb = RxBus.getInstance().register(1102)
        // 领队删除成员
        deleteMemberOb = RxBus.getInstance().register(1206)
        // 删除路友
        deleteFriendOb = RxBus.getInstance().register(1105)
        // 添加印象
        addLabelOb = RxBus.getInstance().register(1116)
        // 拉黑
        toDeFriendOb =  RxBus.getInstance().register(1214)

        // messageDBDao must be assigned before deleteFriendResult subscribes, because the 1105
        // handler reads it.
        messageDBDao =  MyApplication.daoSession!!.messageDBDao
        // The request goes out only after the 1102 observable is registered and subscribed.
        getMemberResult()
        MainActivity2.getInstance()!!.getSocketManager().getFriendInfo(GetFriendDetail(userId,memberId))
        // The dialog stays open until the 1102 handler calls closeProgressDialog, whether the
        // reply succeeds or fails.
        showProgressDialog("",true)
        // The 1105 reply to this request is handled by deleteFriendResult, which is subscribed a
        // few lines below.
        findViewById<View>(R.id.ll_del_friend).setOnClickListener {
            MainActivity2.getInstance()!!.getSocketManager().deleteFriend(DeleteFriend(userId,memberId,samewayId))
    }

        addBlackResult()
        deleteFriendResult()

        // A 1116 event sends the detail request again, and the resulting 1102 reply runs
        // setUserInfo, which rebuilds the chips with the new impression.
        addLabelOb.subscribe {
            runOnUiThread {
                MainActivity2.getInstance()!!.getSocketManager().getFriendInfo(GetFriendDetail(userId,memberId))
            }
        }

    }

    /**
     * Any object posted on 1102 that is not a ContentTongluDetail throws a ClassCastException
     * here. The cast happens off the UI thread, before runOnUiThread.
     */
    private fun getMemberResult() {
        memberInfoOb.subscribe {
            val detail = it as ContentTongluDetail
            runOnUiThread {
                closeProgressDialog()
                // A null code counts as failure, and in that case the content is shown as a toast
                // instead of filling the page.
                if (detail.code != null && detail.code == 0) {
                    // This is the first point where tongluDetail becomes initialized; addBlack and
                    // the chip click depend on it.
                    tongluDetail = detail.content
                    Logger.e("city = " + tongluDetail.city)
                    setUserInfo(tongluDetail)
                } else {
                    showToast(detail.content.toString())
                }
            }
        }
    }

    /**
     * This is called again after each 1102 reply. It overwrites every field and builds a fresh
     * adapter, so stale chips do not accumulate.
     */
    fun setUserInfo(tongluDetail: TongluDetail) {
        mTvName.text = tongluDetail.nickName
        mIvSex.setImageResource(if (tongluDetail.sex == 0) R.mipmap.sex_girl_bg else R.mipmap.sex_boy_bg)
        // Blank parts are skipped. For example, age "28", empty job and company, maritalStatus 1
        // and city "Hangzhou" give "28 已婚 Hangzhou". With maritalStatus 0 and a null city, the
        // text ends in a single space.
        mTvUserInfo.text = (if (TextUtils.isEmpty(tongluDetail.age)) "" else tongluDetail.age + " ") +
                (if (TextUtils.isEmpty(tongluDetail.job)) "" else tongluDetail.job + " ") +
                (if (TextUtils.isEmpty(tongluDetail.company)) "" else tongluDetail.company + " ") +
                (if (tongluDetail.maritalStatus == 0) " " else "已婚 ") +
                (tongluDetail.city ?: "")
        // A null signature shows the placeholder, but an empty string is shown as empty.
        mTvSignature.text = tongluDetail.signature ?: "这家伙很懒，什么都没有留下"
        mTvPersonValue.text = tongluDetail.popularity.toString()
        mTvExpValue.text = tongluDetail.experience.toString()
        // The percentage comes from the intent, not from the server detail. For example, type 1
        // and 80 give "下班顺路80%".
        mTvShunPersnet.text = getTitle(type) + "顺路" + sameWayPercent + "%"
        mTvLikePersnet.text = tongluDetail.likePercent.toString() + "%的人愿意"
        mPbSame.progress = sameWayPercent
        mPbLike.progress = tongluDetail.likePercent
        // For friendId 2 or 5, the custom section is hidden and the "+ 印象" chip is not added
        // below, so no impression can be added for them.
        if (tongluDetail.friendId == 2 || tongluDetail.friendId == 5) {
            mLlCustom.visibility = View.GONE
        } else {
            mLlCustom.visibility = View.VISIBLE
        }
        val impression = tongluDetail.impression
        list = ArrayList()
        // A null impression list throws here, so the server must always send at least an empty
        // list.
        for (impression1 in impression!!) {
            list.add(impression1)
        }

        if (tongluDetail.friendId != 2 && tongluDetail.friendId != 5) {
            // This entry is the add-impression chip. The adapter recognizes it only by id 0, for
            // both its grey style and the click that opens AddLabelActivity.
            list.add(Impression(0, " + 印象 ", 0))
        }

        flowLayoutAdapter = object : FlowLayoutAdapter<Impression>(list) {

            override fun bindDataToView(holder: FlowLayoutAdapter.ViewHolder, position: Int, bean: Impression) {
                //这里绑定数据和初始化item视图，一般比onItemClick先执行
                if (bean.id== 0) {
                    holder.setBackgroundResource(R.id.tv, R.drawable.flag_bg_shape_c1c1c1)
                    holder.setTextColor(R.id.tv, Color.parseColor("#c1c1c1"))
                    holder.setText(R.id.tv, bean.name)
                } else {
                    // Real impressions show their count. For example, name "热情" with num 3 shows
                    // "热情  (3)".
                    holder.setText(R.id.tv, bean.name + "  (" + bean.num + ")")
                }
                // The item's iv view is hidden on every chip, both real ones and the add chip.
                holder.setInVisible(R.id.iv)

            }

            override fun onItemClick(position: Int, bean: Impression) {
                if (bean.id== 0) {
                    val bundle = Bundle()
                    bundle.putInt("memberId", memberId)
                    // The whole loaded detail is passed on, so this click requires tongluDetail to
                    // be set; it is, because the chip only exists after setUserInfo has run.
                    bundle.putSerializable("tongluDetail", tongluDetail)
                    startActivity(AddLabelActivity::class.java,bundle)
                }
            }

            override fun onItemLongClick(position: Int, bean: Impression?) {
                super.onItemLongClick(position, bean)
            }

            override fun getItemLayoutID(position: Int, bean: Impression): Int {
                return R.layout.item_flag_layout
            }

        }
        // Setting a new adapter replaces whatever chips the layout showed before.
        mFlFlag!!.setAdapter(flowLayoutAdapter)
    }

    override fun setOnClickListener() {
        mIvHead.setOnClickListener {
            val bundle1 = Bundle()
            // The full-size head view gets its URL from memberId, like the thumbnail in
            // initWidget.
            bundle1.putString("head", HeadImageUrl.getUrl(memberId))
            bundle1.putInt("from", 0)
            startActivity(MyHeadActivity::class.java,bundle1)
        }
        mRlDelete.setOnClickListener {
            showDeleteMemberDialog()

        }
        mRlAddBack.setOnClickListener {
            // These two member ids only get a toast; no dialog opens and no request is sent.
            if (memberId == 5 || memberId == 2) {
                showToast("抱歉，客服不能被拉黑哦～")
                return@setOnClickListener
            } else {
                showSelectDialog()
            }

        }
    }

    private fun showDeleteMemberDialog() {
        val dialog = Dialog(this@MemberDetailActivity2)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible, and
        // FLAG_DIM_BEHIND darkens the activity underneath.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this@MemberDetailActivity2, R.layout.dialog_to_pay_flag, null) as LinearLayout
        dialog.setContentView(view)
        val tv_content = view.findViewById<View>(R.id.tv_content) as TextView
        val btn_sure = view.findViewById<View>(R.id.btn_sure) as Button
        val btn_cancel = view.findViewById<View>(R.id.btn_cancel) as Button
        tv_content.text = "您是否要取消占座？"
        tv_content.textSize = 18f
        tv_content.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        btn_sure.text = "确定"

        btn_cancel.setOnClickListener { dialog.dismiss() }

        btn_sure.setOnClickListener {
            val userId = SharedPreferencesHelper.getInt(this,"userId")
            val tourId = SharedPreferencesHelper.getString(this,"tourId")
            // userId and tourId are read from preferences on each confirm, and seatId comes from
            // the intent extras.
            val member = CloseMember(userId,tourId,seatId)
            // Subscribes to 1206 on the first confirm, right before the request is sent.
            deleteMemberResult()
            MainActivity2.getInstance()!!.getSocketManager().deleteMember(member)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onClick(v: View?) {
        // Clicks are wired with lambdas in setOnClickListener and initWidget, so this listener has
        // no branches.
        when (v!!.id) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each observable is unregistered under the same code it was registered with.
        // deleteMemberOb is registered in initWidget, so unregistering it is valid even if it was
        // never subscribed.
        RxBus.getInstance().unRegister(1102, memberInfoOb)
        RxBus.getInstance().unRegister(1206, deleteMemberOb)
        RxBus.getInstance().unRegister(1105, deleteFriendOb)
        RxBus.getInstance().unRegister(1214, toDeFriendOb)
        RxBus.getInstance().unRegister(1116, addLabelOb)
    }

    /**
     * This guards against subscribing twice to 1206 when the confirm button is pressed more than
     * once across dialogs, which would run the handler twice per reply.
     */
    private var deleteMemberSubscribed = false

    private fun deleteMemberResult() {
        if (deleteMemberSubscribed) return
        deleteMemberSubscribed = true
        deleteMemberOb.subscribe {
            val info = it as ContentTeamInfo
            runOnUiThread {
                // Success needs code 0 and non-null content. Any other reply is ignored silently,
                // with no toast and no finish.
                if (info.code != null && info.code == 0){
                    if (info.content == null)return@runOnUiThread
                    // The caller receives result code 111 with a "data" extra of "123".
                    setResult(111, Intent().putExtra("data", "123"))
                    finish()
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun deleteFriendResult() {
        // This handles the 1105 reply to the request sent from the ll_del_friend click.
        deleteFriendOb.subscribe {
            val vo = it as ContentVo
            runOnUiThread {
                if (vo.code == 0) {
                    // The same PaySuccessEvent(9) is posted after a successful blacklist in
                    // addBlackResult.
                    RxBus1.get().post(PaySuccessEvent(9))
                    showToast("删除路友成功")
                    setResult(Activity.RESULT_OK)
                    // finish() only schedules closing the activity, so the message cleanup below
                    // still runs inside this block.
                    finish()
                    //同步MessageDB中的信息
                    for(item in messageDBDao.queryBuilder().list()){
                        // memberId is the friend that the 1105 request deleted.
                        if(item.friendId == memberId){
                            // Every MessageDB row is loaded and filtered in memory. All rows whose
                            // friendId equals memberId are removed, for example every stored
                            // message from member 42 when memberId is 42.
                            messageDBDao.deleteByKey(item.id)
                        }
                    }
                } else {
                    showToast(vo.content.toString())
                }
            }
        }
    }

    /**
     * This is assigned in initWidget before the 1105 subscription that uses it.
     */
    private lateinit var messageDBDao: MessageDBDao

    private fun addBlackResult() {
        toDeFriendOb.subscribe {
            val vo = it as ContentVo
            runOnUiThread {
                // A successful 1214 reply notifies RxBus1 listeners and closes the page. The toast
                // below shows the reply content in both the success and failure cases.
                if (vo.code == 0) {
                    RxBus1.get().post(PaySuccessEvent(9))
                    finish()
                }
                showToast(vo.content.toString())
            }
        }
    }

    private fun showSelectDialog() {
        val dialog = Dialog(this@MemberDetailActivity2)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this@MemberDetailActivity2, R.layout.dialog_to_pay_flag, null) as LinearLayout
        dialog.setContentView(view)
        val tv_content = view.findViewById<View>(R.id.tv_content) as TextView
        val btn_sure = view.findViewById<View>(R.id.btn_sure) as Button
        val btn_cancel = view.findViewById<View>(R.id.btn_cancel) as Button
        tv_content.text = "您是否要将TA加入黑名单？"
        tv_content.textSize = 18f
        tv_content.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        btn_sure.text = "确定"

        btn_cancel.setOnClickListener { dialog.dismiss() }

        // Confirming sends the blacklist request, and its 1214 reply is handled by addBlackResult.
        btn_sure.setOnClickListener {
            addBlack()
            dialog.dismiss()
        }
        dialog.show()
    }


    private fun addBlack() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        // Uses the friendId from the loaded detail, or memberId (the user 1102 asked about) before
        // the 1102 reply has filled tongluDetail.
        val friendId = if (::tongluDetail.isInitialized) tongluDetail.friendId else memberId
        // samewayId comes from the intent extras, the same value the delete-friend request uses.
        val black = AddBlack1(userId, friendId, samewayId)
        MainActivity2.getInstance()!!.getSocketManager().toDeFriend(black)
    }

    /**
     * This maps wayType 2 to 6 to a label; any other value, including 0 and 1, gives an empty
     * string.
     */
    private fun getWayType(wayType: Int): String {
        var label = ""
        if(wayType == 2){
            label = "上班"
        }else if(wayType == 3){
            label = "下班"
        }else if(wayType == 4){
            label = "上学"
        }else if(wayType == 5){
            label = "放学"
        }else if(wayType == 6){
            label = "其他"
        }
        return label
    }

    /**
     * A type outside 0 to 5 returns "", so the same-way text starts directly with "顺路".
     */
    fun getTitle(type: Int): String{
        var title = ""
        when(type){
            0->{title = "上班"}
            1->{title = "下班"}
            2-> {title = "去玩"}
            3->{title = "回家过节"}
            4 -> {title = "上学"}
            5->{title = "放学"}
        }
        return title
    }
}
