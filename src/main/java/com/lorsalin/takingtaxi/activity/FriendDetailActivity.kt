/*
 * Shows another user's profile, passed in as a serialized TongluDetail, and lets the logged-in
 * user ask to share a route with them or block them over the socket connection. findViewsById must
 * bind the views before initWidget fills them through setUserInfo. initWidget also registers three
 * RxBus streams and a PaySuccessEvent subscription, and result() then attaches their handlers.
 * Tapping add sends a friend-detail request; its reply opens selectDialog, whose confirm sends
 * AddFriendTo1. A failed reply opens showSelectDialog, which starts NewPayActivity, and a later
 * PaySuccessEvent of type 1 closes this screen. onDestroy unregisters the three streams by the
 * same keys used to register them.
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
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.HeadImageUrl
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
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.GetFriendDetail
import com.lorsalin.takingtaxi.vo.Impression
import com.lorsalin.takingtaxi.vo.TongluDetail
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class FriendDetailActivity : BaseActivity() , View.OnClickListener {
    private var mFlFlag: FlowLayout? = null
    private lateinit var mIvHead: ImageView
    private lateinit var mIvSex: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvUserInfo: TextView
    private lateinit var mTvSignature: TextView
    private lateinit var mTvPersonValue: TextView
    private lateinit var mTvExpValue: TextView
    private lateinit var mTvShunPersnet: TextView
    private lateinit var mTvLikePersnet: TextView
    private var mTongluDetail: TongluDetail? = null
    private lateinit var mPbSame: ProgressBar
    private lateinit var mPbLike: ProgressBar
    private lateinit var list: ArrayList<Impression>
    private var flowLayoutAdapter: FlowLayoutAdapter<Impression>? = null
    private lateinit var mTitleView: TitleView
    private lateinit var applyAddOb: Observable<Any>
    private lateinit var addWayOb: Observable<Any>
    private lateinit var addBlackOb: Observable<Any>
    /**
     * Id of the logged-in user, set in initWidget and -1 before that; it is the blocking side in
     * AddBlack.
     */
    private var mUserId: Int = -1
    /**
     * Routes from the latest 1112 reply; selectDialog's confirm button reads this field, not its
     * own list parameter.
     */
    var wayList: List<AllTongluType>? = null
    /**
     * Index into wayList of the route that will be sent.
     */
    private  var flag=0
    private var mTvBlack: TextView? = null
    /**
     * Route id of the last grid item tapped in selectDialog, passed to the payment screen; it
     * stays 0 if no item was tapped.
     */
    private var samewayId: Int=0
    /**
     * Gates the 1112 handler so a reply opens the route dialog only after the user has tapped add.
     */
    var show=false
    override fun getRootLayoutId(): Int
        = R.layout.activity_friend_detail

    override fun initWidget() {
        super.initWidget()
        list= ArrayList<Impression>()
        mTitleView.setTitle("路友详情")
        mUserId = AuthManager.instance.userInfo.userId
        // The non-null cast throws if the extra is missing, so this screen must be started with a
        // TongluDetail under "friendInfo".
        mTongluDetail = intent.getSerializableExtra("friendInfo") as TongluDetail
        // Each key registered here is passed to unRegister in onDestroy; the two must stay in
        // step.
        applyAddOb = RxBus.getInstance().register(1112)
        addWayOb = RxBus.getInstance().register(1103)
        addBlackOb = RxBus.getInstance().register(1214)
        mTongluDetail?.let { setUserInfo(it) }


        // Only a payment event of type 1 closes the screen; the disposable is kept in
        // mCompositeDisposable with the others.
        val disposable = RxBus1.get().toFlowable(PaySuccessEvent::class.java).subscribe { paySuccessEvent ->
            if (paySuccessEvent.type == 1) {
                finish()
            }
        }
        mCompositeDisposable!!.add(disposable)
        // Must run after the three observables are assigned, because result() subscribes to those
        // lateinit fields.
        result()


    }


    /**
     * Attaches handlers to the three bus streams. Each handler hops to the UI thread before
     * touching dialogs or toasts.
     */
    private fun result() {
        applyAddOb.subscribe { o ->
            val contentVo = GsonHelper.fromJson(o as String, ContentVo::class.java)
            runOnUiThread {
                if (show) {
                    if (contentVo.code == 0) {
                        val contentAllTongluType = GsonHelper.fromJson(o as String?, ContentAllTonglu::class.java)
                         wayList=contentAllTongluType.content
                        // An empty route list opens no dialog, and a null list throws at the !!
                        // check.
                        if (wayList!!.size >0){
                            selectDialog(wayList)
                        }
                    } else {
                        showToast(contentVo.content.toString())

                    }
                }

            }
        }
        // The 1103 payload arrives as a ContentVo object rather than JSON. Any non-zero code opens
        // the upgrade dialog instead of closing the screen.
        addWayOb.subscribe(Consumer<Any> { o ->
            val contentVo = o as ContentVo
            runOnUiThread {
                if (contentVo.code == 0) {
                    //申请添加成功
                    T.showMine("申请添加同路好友成功")
                    finish()
                } else {
                    showSelectDialog()
                }
            }
        })

        // The block result is only shown as a toast of its content text.
        addBlackOb.subscribe { o ->
            val contentVo1 = o as ContentVo
            runOnUiThread { T.showMine(contentVo1.content.toString()) }
        }
    }


     /**
      * Fills the header views from the detail and builds the tag flow layout. Each call appends
      * the impressions to the existing list.
      */
     fun setUserInfo(tongluDetail: TongluDetail) {
        mTvName.text = tongluDetail.nickName
        mIvSex.setImageResource(if (tongluDetail.sex == 0) R.mipmap.sex_girl_bg else R.mipmap.sex_boy_bg)
        // Example: age "25", empty job, company "X", maritalStatus 0 and a null city give "25 X
        // ". Each present field adds a trailing space, and the unmarried branch adds one space.
        mTvUserInfo.text = ((if (TextUtils.isEmpty(tongluDetail.age)
        ) ""
        else tongluDetail.age + " ") + (if (TextUtils.isEmpty(tongluDetail.job))
            ""
        else tongluDetail.job + " ") + (if (TextUtils.isEmpty(tongluDetail.company)
            ) ""
        else tongluDetail.company + " ")
                + (if (tongluDetail.maritalStatus == 0) " " else "已婚 ") + (if (tongluDetail.city == null) "" else tongluDetail.city))
        // Only a null signature gets the fixed placeholder; an empty string is shown as empty.
        mTvSignature.text =
            if (tongluDetail.signature == null) "这家伙很懒，什么都没有留下" else tongluDetail.signature
        mTvPersonValue.text = tongluDetail.popularity.toString()
        mTvExpValue.text = tongluDetail.experience.toString()
        // Example: samewayId 2 and sameWayPercent 80 give getWayType's label for 2, then the
        // same-way text, then "80%".
        mTvShunPersnet.text = getWayType(tongluDetail.samewayId) + "顺路" + tongluDetail.sameWayPercent + "%"
        mPbSame.progress = tongluDetail.sameWayPercent
        mPbLike.progress = tongluDetail.likePercent
        mTvLikePersnet.text = tongluDetail.likePercent.toString() + "%的人愿意"
        GlideUtils.loadSmallPic(this, tongluDetail.userId, mIvHead)
        // The non-null assertion throws if the detail has no impression list.
        val impression = tongluDetail.impression!!
        for (impression1 in impression) {
            list.add(impression1)
        }
        flowLayoutAdapter = object : FlowLayoutAdapter<Impression>(list) {
            override fun bindDataToView(holder: FlowLayoutAdapter.ViewHolder, position: Int, bean: Impression) {
                // Tags with id 0 are drawn grey with the name alone. Other tags show the name and
                // count, e.g. name "A" and num 3 give "A  (3)".
                if (bean.id == 0) {
                    holder.setBackgroundResource(R.id.tv, R.drawable.flag_bg_shape_c1c1c1)
                    holder.setTextColor(R.id.tv, Color.parseColor("#c1c1c1"))
                    holder.setText(R.id.tv, bean.name)
                } else {
                    holder.setText(R.id.tv, bean.name + "  (" + bean.num + ")")

                }
                // The item's iv view is hidden for every tag.
                holder.setInVisible(R.id.iv)
            }

            override fun getItemLayoutID(position: Int, bean: Impression): Int {
                return R.layout.item_flag_layout
            }

            override fun onItemClick(position: Int, bean: Impression) {
                bean.id
            }

            override fun onItemLongClick(position: Int, bean: Impression?) {
                super.onItemLongClick(position, bean)
            }
        }
        mFlFlag!!.setAdapter(flowLayoutAdapter)
    }



    /**
     * Builds the upgrade dialog shown when adding a route fails. Its confirm starts NewPayActivity
     * for result with a price of "20.00" and the last tapped samewayId.
     */
    fun showSelectDialog() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) //设置屏幕变暗
        val view = View.inflate(this, R.layout.dialog_to_level_flag, null) as LinearLayout
        //紧接着将新布局设置给该dialog即可
        dialog.setContentView(view)
        val tvContent = view.findViewById<View>(R.id.tv_content) as TextView
        val btnSure = view.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
        tvContent.text = Html.fromHtml("对不起，您的上班同路圈子已满20人，升级为超级圈子后人员上限可以增加到100人，升级一个超级圈子需要支付<font color='#FFAA00'>¥20</font>元")
        btnSure.text = "确定"
        btnCancel.setOnClickListener { dialog.dismiss() }
        //事件
        btnSure.setOnClickListener { //支付
            val bundle11 = Bundle()
            bundle11.putString("nowPrice", "20.00")
            bundle11.putString("desc", "升级为超级圈子费用")
            // This holds the route tapped in selectDialog, or 0 if none was tapped.
            bundle11.putInt("samewayId", samewayId)
            bundle11.putInt("billType", 10)
            startActivityForResult(NewPayActivity::class.java,bundle11,106)
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1112, applyAddOb)
        RxBus.getInstance().unRegister(1103, addWayOb)
        RxBus.getInstance().unRegister(1214, addBlackOb)
    }

    override fun setOnClickListener() {
        mIvHead.setOnClickListener {
            val bundle = Bundle()
            // The avatar URL is derived from the viewed user's id and opened in MyHeadActivity
            // with from = 0.
            bundle.putString("head", HeadImageUrl.getUrl(mTongluDetail!!.userId))
            bundle.putInt("from", 0)
            startActivity(MyHeadActivity::class.java, bundle)
        }
        findViewById<View>(R.id.rl_add).setOnClickListener {
            // Set before the request goes out so the 1112 handler acts on its reply.
            show=true
            val getFriendDetail = GetFriendDetail(AuthManager.instance.userInfo.userId, mTongluDetail!!.userId)
            MainActivity2.getInstance()!!.socketManager.getFriendDetail(getFriendDetail)
        }
        findViewById<View>(R.id.tv_black).setOnClickListener {
            // The reply to this block request arrives on key 1214 and is shown as a toast.
            val addBlack = AddBlack(mUserId, mTongluDetail!!.userId)
            MainActivity2.getInstance()!!.socketManager.toDeFriend(addBlack)
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        val view = window.decorView
        mFlFlag = ViewFindUtils.find<FlowLayout>(view, R.id.fl_flag)
        mIvHead = ViewFindUtils.find<ImageView>(view, R.id.iv_head)
        mIvSex = ViewFindUtils.find<ImageView>(view, R.id.iv_sex)
        mTvName = ViewFindUtils.find<TextView>(view, R.id.tv_name)
        mTvUserInfo = ViewFindUtils.find<TextView>(view, R.id.tv_user_info)
        mTvSignature = ViewFindUtils.find<TextView>(view, R.id.tv_signature)
        mTvPersonValue = ViewFindUtils.find<TextView>(view, R.id.tv_person_value)
        mTvExpValue = ViewFindUtils.find<TextView>(view, R.id.tv_exp_value)
        mTvShunPersnet = ViewFindUtils.find<TextView>(view, R.id.tv_shun_persent)
        mTvLikePersnet = ViewFindUtils.find<TextView>(view, R.id.tv_like_persent)
        mPbSame = ViewFindUtils.find<ProgressBar>(view, R.id.pb_same)
        mPbLike = ViewFindUtils.find<ProgressBar>(view, R.id.pb_like)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }


     /**
      * Shows the routes in a grid and, on confirm, sends AddFriendTo1 with both users' route ids,
      * the viewed user's nickname and the chosen route's name. The socket reply comes back on key
      * 1103.
      */
     fun selectDialog(list: List<AllTongluType>?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) //设置屏幕变暗
        val view = View.inflate(this, R.layout.dialog_add_tonglu, null) as LinearLayout
        //紧接着将新布局设置给该dialog即可
        dialog.setContentView(view)
        val btnSure = view.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
        val gvWay = view.findViewById<View>(R.id.gv_way) as GridView
        val gridViewAdapter = MyGridViewAdapter(this@FriendDetailActivity)
        gridViewAdapter.setData(list, 0)
        flag = 0
        gvWay.adapter = gridViewAdapter
        gvWay.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            gridViewAdapter.setSeclection(position)
            gridViewAdapter.notifyDataSetChanged()
            // flag indexes wayList. It is reset to 0 each time the dialog opens, so if no item is
            // tapped the first route is sent.
            flag=position
            // samewayId is read from the list parameter and kept for showSelectDialog if the add
            // fails.
            samewayId = list!![position].samewayId
        }
        btnCancel.setOnClickListener { dialog.dismiss() }
        //事件
        btnSure.setOnClickListener {
            // Example: with three routes and index 2 tapped, flag is 2, so wayList[2].samewayId
            // and wayList[2].friendSamewayId are sent.
            val addTo = AddFriendTo1(
                AuthManager.instance.userInfo.userId,
                mTongluDetail!!.userId, wayList!!.get(flag).samewayId, wayList!!.get(flag).friendSamewayId,
                mTongluDetail!!.nickName,wayList!!.get(flag).name

            )
            MainActivity2.getInstance()!!.socketManager.addFriendTo(addTo)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Maps the values 2 to 6 to fixed labels. Any other value, e.g. 1 or 7, gives an empty string,
     * so the same-way text then starts without a label.
     */
    private fun getWayType(wayType: Int): String {
        var s = ""
        if (wayType == 2) {
            s = "上班"
        } else if (wayType == 3) {
            s = "下班"
        } else if (wayType == 4) {
            s = "上学"
        } else if (wayType == 5) {
            s = "放学"
        } else if (wayType == 6) {
            s = "其他"
        }
        return s
    }




}
