/*
 * Shows a recommended fellow traveller's profile and lets the signed-in user ask to add them to a
 * shared route or block them. Setup is done in initWidget. It reads the intent extras and
 * registers four RxBus observables under the numeric codes 1305, 1214, 1112 and 1103. It
 * subscribes to them and then sends the detail request through MainActivity2's socket manager.
 * Each bus handler casts its event to the type it expects and updates the UI on the main thread.
 * The adding flow runs applyAdd, then the 1112 handler, then selectDialog, then addFriendTo, then
 * the 1103 handler. That last handler either finishes the screen or opens the paid upgrade dialog.
 * The profile in tongluDetail comes only from a successful 1305 reply, and the click handlers and
 * selectDialog read it.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MyGridViewAdapter
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.GlideUtils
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

class TongluDetailActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mIvHead: ImageView
    private lateinit var mIvSex: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvUserInfo: TextView
    private lateinit var mTvSignature: TextView
    private lateinit var mTvStartTime: TextView
    private lateinit var mTvFromWhere: TextView
    private lateinit var mTvToWhere: TextView
    private lateinit var mTvPersonValue: TextView
    private lateinit var mTvExpValue: TextView
    private lateinit var mTvShunPersnet: TextView
    private lateinit var mTvLikePersnet: TextView
    private lateinit var mPbSame: ProgressBar
    private lateinit var mPbLike: ProgressBar
    private lateinit var list: ArrayList<Impression>
    private var flowLayoutAdapter: FlowLayoutAdapter<Impression>? = null
    private var mFlFlag: FlowLayout? = null
    private lateinit var mTitleView: TitleView
    private var mWaytype: String? = null
    /**
     * Stays -1 when AuthManager has no user info, and that -1 is still sent in the requests.
     */
    private var mUserId = -1
    /**
     * Id of the profile being shown, taken from the intent (default 0). It is sent in every
     * request and used to load the head image.
     */
    private var sameWayUserId: Int = 0
    /**
     * Route match percentage from the intent. It drives both the "顺路" text and the mPbSame
     * progress bar.
     */
    private var sameWayPercent: Int = 0
    private var mStartTime: String? = null
    private var mFromWhere: String? = null
    private var mToWhere: String? = null
    private lateinit var tongluDetailOb: Observable<Any>
    private lateinit var toDeFriendOb: Observable<Any>
    private lateinit var applyAddOb: Observable<Any>
    private lateinit var addWayOb: Observable<Any>
    /**
     * Set only by a successful 1305 reply. The click handlers check isInitialized before reading
     * it, because it stays unset until that reply arrives.
     */
    private lateinit var tongluDetail: TongluDetail
    lateinit var mTongLuDetail: TongluDetail
    private lateinit var llStartTime: LinearLayout
    private lateinit var llFrom: LinearLayout
    /**
     * When false, the match section and the start time and from/to rows are hidden. It defaults to
     * true when the extra is missing.
     */
    private var isShowShunLu: Boolean = true
    private lateinit var ll_shunlu: LinearLayout
    /**
     * Dialog types for showSelectDialog. Each one picks both the prompt text and the action run on
     * confirm.
     */
    private val TYPE_APPLY_ADD = 1
    private val TYPE_ADD_BLACK = 0
    /**
     * Index of the route selected in selectDialog. It is reset to 0 each time the dialog opens.
     */
    private var flag: Int = 0
    /**
     * Route id confirmed in selectDialog. The 1103 handler passes it to showUpdateDialog if adding
     * fails.
     */
    var samewayId: Int = 0
    private var wayList: List<AllTongluType>? = null

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("推荐同路人")
        sameWayUserId = intent.getIntExtra("sameWayUserId", 0)
        sameWayPercent = intent.getIntExtra("sameWayPercent", 0)
        mStartTime = intent.getStringExtra("startTime")
        mFromWhere = intent.getStringExtra("fromWhere")
        mToWhere = intent.getStringExtra("toWhere")
        mWaytype = intent.getStringExtra("mWaytype")
        isShowShunLu = intent.getBooleanExtra("isShowShunLu", true)
        tongluDetailOb = RxBus.getInstance().register(1305)
        toDeFriendOb = RxBus.getInstance().register(1214)
        applyAddOb = RxBus.getInstance().register(1112)
        addWayOb = RxBus.getInstance().register(1103)

        result()
        addBlackResult()

        val userInfo = AuthManager.instance.userInfo
        // The detail request below is sent even when no user is signed in, using -1 as the
        // requester id.
        mUserId = if (userInfo != null) userInfo.userId else -1
        val tongluDetail = GetTongluDetail(mUserId, sameWayUserId)
        mTvStartTime.text = mStartTime
        mTvFromWhere.text = mFromWhere
        mTvToWhere.text = mToWhere
        // The !! throws if MainActivity2 has no instance.
        MainActivity2.instance!!.socketManager.getTongluDetail(tongluDetail)
    }


    @SuppressLint("CheckResult")
    private fun result() {
        // The 1305 reply is cast to ContentTongluDetail. On success the content is stored, and
        // setUserInfo fills the views from it.
        tongluDetailOb.subscribe({ o ->
            val contentTongluDetail = o as ContentTongluDetail
            runOnUiThread {
                // A missing code counts as an error just like a nonzero one. In both cases only
                // the content text is shown as a toast.
                if (contentTongluDetail.code == null || contentTongluDetail.code != 0) {
                    showToast(contentTongluDetail.content.toString())
                } else {
                    tongluDetail = contentTongluDetail.content
                    Logger.e("city = " + tongluDetail.city)
                    setUserInfo(tongluDetail)
                }
            }
        })

        // The 1103 reply answers addFriendTo. Code 0 posts PaySuccessEvent(9), shows a toast and
        // closes the screen. Any other code offers the upgrade for the route chosen in
        // selectDialog.
        addWayOb.subscribe({ o ->
            val contentVo = o as ContentVo
            runOnUiThread {
                if (contentVo.code == 0) {
                    RxBus1.get().post(PaySuccessEvent(9))
                    T.showMine("申请添加同路好友成功")
                    finish()
                } else {
                    showUpdateDialog(samewayId)
                }
            }
        })

        // The 1112 payload is a raw JSON string. It is parsed once as ContentVo to read the code,
        // and then again as ContentAllTonglu to get the route list.
        applyAddOb.subscribe({ o ->
            val result = o as String
            val vo = GsonHelper.fromJson(result, ContentVo::class.java)
            runOnUiThread {
                if (vo.code == 0) {
                    val contentAllTonglu = GsonHelper.fromJson(result, ContentAllTonglu::class.java)
                    wayList = contentAllTonglu.content
                    // An empty route list opens no dialog and shows no message.
                    if (wayList!!.size > 0) {
                        selectDialog(wayList)
                    }
                } else {
                    showToast(vo.content.toString())
                }
            }
        })
    }

    /**
     * Fills every profile view from the reply. mTongLuDetail keeps the same object so it can be
     * read from outside this class.
     */
    fun setUserInfo(tongluDetail: TongluDetail) {
        mTongLuDetail = tongluDetail
        ll_shunlu.setVisibility(if (isShowShunLu) View.VISIBLE else View.GONE)
        mTvName.text = tongluDetail.nickName
        // Sex 0 shows the girl icon, and any other value shows the boy icon.
        mIvSex.setImageResource(if (tongluDetail.sex == 0) R.mipmap.sex_girl_bg else R.mipmap.sex_boy_bg)
        val sb = StringBuilder()
        // Empty fields add nothing. For example, age "25", job "Teacher", an empty company,
        // maritalStatus 0 and city "X" give "25 Teacher  X"; the double space comes from the
        // maritalStatus 0 branch.
        sb.append(if (TextUtils.isEmpty(tongluDetail.age)) "" else tongluDetail.age + " ")
        sb.append(if (TextUtils.isEmpty(tongluDetail.job)) "" else tongluDetail.job + " ")
        sb.append(if (TextUtils.isEmpty(tongluDetail.company)) "" else tongluDetail.company + " ")
        sb.append(if (tongluDetail.maritalStatus == 0) " " else "已婚 ")
        sb.append(if (tongluDetail.city == null) "" else tongluDetail.city)
        mTvUserInfo.text = sb.toString()
        mTvSignature.text = if (tongluDetail.signature == null) "这家伙很懒，什么都没有留下" else tongluDetail.signature
        mTvPersonValue.text = tongluDetail.popularity.toString()
        mTvExpValue.text = tongluDetail.experience.toString()
        // For example, a mWaytype of "上班" with a percentage of 80 shows "上班顺路80%".
        mTvShunPersnet.text = mWaytype + "顺路" + sameWayPercent + "%"
        mPbSame.progress = sameWayPercent
        mPbLike.progress = tongluDetail.likePercent
        mTvLikePersnet.text = tongluDetail.likePercent.toString() + "%的人愿意"
        // User ids 5 and 2 hide the block button. The block click handler refuses the same two ids
        // with a toast.
        if (tongluDetail.userId == 5 || tongluDetail.userId == 2) {
            findViewById<View>(R.id.tv_black).visibility = View.GONE
        }
        if (isShowShunLu) {
            llStartTime.visibility = View.VISIBLE
            llFrom.visibility = View.VISIBLE
        } else {
            llStartTime.visibility = View.GONE
            llFrom.visibility = View.GONE
        }

        // The head image is loaded by the intent's sameWayUserId, while the head click uses
        // tongluDetail.userId.
        GlideUtils.loadSmallPic(this, sameWayUserId, mIvHead)

        val impression = tongluDetail.impression

        // A new list is built on each call, so a repeated reply replaces the tags instead of
        // adding to them. The impression list must not be null because of the !! above.
        list = ArrayList<Impression>()
        for (tag in impression!!) {
            list.add(tag)
        }
        flowLayoutAdapter = object : FlowLayoutAdapter<Impression>(list) {
            public override fun bindDataToView(holder: FlowLayoutAdapter.ViewHolder, position: Int, bean: Impression) {
                // Tags with id 0 are drawn grey without a count. Any other tag shows its count, so
                // name "Kind" with num 3 reads "Kind  (3)".
                if (bean.id == 0) {
                    holder.setBackgroundResource(R.id.tv, R.drawable.flag_bg_shape_c1c1c1)
                    holder.setTextColor(R.id.tv, Color.parseColor("#c1c1c1"))
                    holder.setText(R.id.tv, bean.name)
                } else {
                    holder.setText(R.id.tv, bean.name + "  (" + bean.num + ")")
                }
                // The item icon is hidden for every tag.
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
        mFlFlag!!.setAdapter(flowLayoutAdapter)
    }


    /**
     * Each observable is unregistered under the same code it was registered with in initWidget.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1305, this.tongluDetailOb)
        RxBus.getInstance().unRegister(1214, this.toDeFriendOb)
        RxBus.getInstance().unRegister(1112, this.applyAddOb)
        RxBus.getInstance().unRegister(1103, this.addWayOb)
    }

    override fun setOnClickListener() {
        // Does nothing until the profile has arrived. After that it opens MyHeadActivity with the
        // head URL for tongluDetail.userId and from = 0.
        mIvHead.setOnClickListener(View.OnClickListener {
            if (!::tongluDetail.isInitialized) return@OnClickListener
            val bundle = Bundle()
            bundle.putString("head", HeadImageUrl.getUrl(tongluDetail.userId))
            bundle.putInt("from", 0)
            startActivity(MyHeadActivity::class.java, bundle)
        })
    }

    override fun getRootLayoutId(): Int
        = R.layout.activity_tonglu_detail

    /**
     * Besides finding views, this also sets the add and block click listeners, both of which need
     * a signed-in user.
     */
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        val v = window.decorView
        ll_shunlu = ViewFindUtils.find(v, R.id.ll_shunlu) as LinearLayout
        llStartTime = ViewFindUtils.find(v, R.id.ll_start_time) as LinearLayout
        mFlFlag = ViewFindUtils.find(v, R.id.fl_flag) as FlowLayout?
        mIvHead = ViewFindUtils.find(v, R.id.iv_head) as ImageView
        mIvSex = ViewFindUtils.find(v, R.id.iv_sex) as ImageView
        mTvName = ViewFindUtils.find(v, R.id.tv_name) as TextView
        mTvUserInfo = ViewFindUtils.find(v, R.id.tv_user_info) as TextView
        mTvSignature = ViewFindUtils.find(v, R.id.tv_signature) as TextView
        mTvStartTime = ViewFindUtils.find(v, R.id.tv_start_time) as TextView
        mTvFromWhere = ViewFindUtils.find(v, R.id.tv_from_where) as TextView
        mTvToWhere = ViewFindUtils.find(v, R.id.tv_to_where) as TextView
        mTvPersonValue = ViewFindUtils.find(v, R.id.tv_person_value) as TextView
        mTvExpValue = ViewFindUtils.find(v, R.id.tv_exp_value) as TextView
        mTvShunPersnet = ViewFindUtils.find(v, R.id.tv_shun_persent) as TextView
        mTvLikePersnet = ViewFindUtils.find(v, R.id.tv_like_persent) as TextView
        llFrom = ViewFindUtils.find(v, R.id.ll_from_where) as LinearLayout
        mPbSame = ViewFindUtils.find(v, R.id.pb_same) as ProgressBar
        mPbLike = ViewFindUtils.find(v, R.id.pb_like) as ProgressBar
        // A signed-in user goes straight to applyAdd without a confirmation dialog. Otherwise the
        // login screen is opened.
        v.findViewById<View>(R.id.rl_add).setOnClickListener {
            if (MyApplication.instance!!.isLogin()) {
                applyAdd()
            } else {
                T.showMine("请先登录")
                startActivity(Intent(baseContext, LoginActivity::class.java))
            }
        }

        v.findViewById<View>(R.id.tv_black).setOnClickListener {
            if (MyApplication.instance!!.isLogin()) {
                // Ignores the tap until the profile has loaded, because the service-account check
                // below reads tongluDetail.
                if (!::tongluDetail.isInitialized) return@setOnClickListener
                if (tongluDetail.userId == 5 || tongluDetail.userId == 2) {
                    showToast("抱歉，客服不能被拉黑哦～")
                    return@setOnClickListener
                }
                showSelectDialog(TYPE_ADD_BLACK)
            } else {
                T.showMine("请先登录")
                startActivity(Intent(baseContext, LoginActivity::class.java))
            }
        }
    }

    /**
     * Builds a no-title dialog with a dimmed background. The type sets the prompt, and confirm
     * runs addBlack or applyAdd and then dismisses the dialog.
     */
    private fun showSelectDialog(type: Int) {
        val context = this
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val v = View.inflate(context, R.layout.dialog_to_pay_flag, null) as LinearLayout
        dialog.setContentView(v)
        val tv_content = v.findViewById(R.id.tv_content) as TextView
        val btn_sure = v.findViewById(R.id.btn_sure) as Button
        val btn_cancel = v.findViewById(R.id.btn_cancel) as Button
        if (type == TYPE_ADD_BLACK) {
            tv_content.setText("您是否要将TA加入黑名单？")
        } else if (type == TYPE_APPLY_ADD) {
            tv_content.setText("您是否要加TA为好友？")
        }
        tv_content.setTextSize(18f)
        tv_content.setGravity(Gravity.CENTER)
        btn_sure.setText("确定")

        btn_cancel.setOnClickListener { v1 -> dialog.dismiss() }

        btn_sure.setOnClickListener { v12 ->
            if (type == TYPE_ADD_BLACK) {
                addBlack()
            } else if (type == TYPE_APPLY_ADD) {
                applyAdd()
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The result comes back on bus code 1214 and is handled in addBlackResult.
     */
    private fun addBlack() {
        val addBlack = AddBlack(mUserId, sameWayUserId)
        MainActivity2.instance!!.socketManager.toDeFriend(addBlack)
    }

    @SuppressLint("CheckResult")
    private fun addBlackResult() {
        // On code 0 it posts PaySuccessEvent(9) and closes the screen. The reply's content is
        // shown as a toast whether or not the call succeeded.
        toDeFriendOb.subscribe({ o ->
            val o = o as ContentVo
            runOnUiThread {
                if (o.code == 0) {
                    RxBus1.get().post(PaySuccessEvent(9))
                    finish()
                }
                showToast(o.content.toString())
            }
        })
    }

    /**
     * The reply arrives as a JSON string on bus code 1112, and the handler in result turns it into
     * the route picker.
     */
    private fun applyAdd() {
        val getFriendDetail = GetFriendDetail(mUserId, sameWayUserId)
        MainActivity2.instance!!.socketManager.getFriendDetail(getFriendDetail)
    }


    override fun onClick(view: View) {
        val i = view.id
    }

    /**
     * Maps route types 2 to 6 to Chinese labels, so 3 gives "下班". Any other value gives an empty
     * string.
     */
    private fun getWayType(mWayType: Int): String {
        var waytype: String = ""
        if (mWayType == 2) {
            waytype = "上班"
        } else if (mWayType == 3) {
            waytype = "下班"
        } else if (mWayType == 4) {
            waytype = "上学"
        } else if (mWayType == 5) {
            waytype = "放学"
        } else if (mWayType == 6) {
            waytype = "其他"
        }
        return waytype
    }


    /**
     * Shows the routes in a grid with index 0 selected. Confirm sends an AddFriendTo1 built from
     * the selected entry, and the reply is handled on bus code 1103.
     */
    fun selectDialog(datas: List<AllTongluType>?) {
        val context = this
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val v = View.inflate(context, R.layout.dialog_add_tonglu, null) as LinearLayout
        dialog.setContentView(v)
        val btn_sure = v.findViewById(R.id.btn_sure) as Button
        val btn_cancel = v.findViewById(R.id.btn_cancel) as Button
        val gv_way = v.findViewById(R.id.gv_way) as GridView
        val mGridViewAdapter = MyGridViewAdapter(context)
        mGridViewAdapter.setData(datas, 0)
        // Reset together with the adapter's selection of 0, so the highlighted item and the index
        // used on confirm start out the same.
        flag = 0
        gv_way.setAdapter(mGridViewAdapter)
        gv_way.setOnItemClickListener { adapterView, view, i, l ->
            mGridViewAdapter.setSeclection(i)
            mGridViewAdapter.notifyDataSetChanged()
            // The selected index is kept in the field, so confirming without tapping uses index
            // 0.
            flag = i
        }

        btn_cancel.setOnClickListener { v1 -> dialog.dismiss() }

        btn_sure.setOnClickListener { v12 ->
            samewayId = wayList!![flag].samewayId
            // The sender id is read from AuthManager here rather than from mUserId. tongluDetail
            // must be set because its nickname is sent.
            val addFriendTo = AddFriendTo1(AuthManager.instance.userInfo.userId, sameWayUserId, wayList!![flag].samewayId, wayList!![flag].friendSamewayId, tongluDetail.nickName, wayList!![flag].name)
            MainActivity2.instance!!.socketManager.addFriendTo(addFriendTo)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Explains the circle limit and the ¥20 price. The price text is HTML so it can be coloured.
     */
    fun showUpdateDialog(samewayId: Int) {
        val context = this
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val v = View.inflate(context, R.layout.dialog_to_level_flag, null) as LinearLayout
        dialog.setContentView(v)
        val tv_content = v.findViewById(R.id.tv_content) as TextView
        val btn_sure = v.findViewById(R.id.btn_sure) as Button
        val btn_cancel = v.findViewById(R.id.btn_cancel) as Button
        tv_content.setText(Html.fromHtml("对不起，您的上班同路圈子已满20人，升级为超级圈子后人员上限可以增加到100人，升级一个超级圈子需要支付<font color='#FFAA00'>¥20</font>元"))
        btn_sure.setText("确定")
        btn_cancel.setOnClickListener { v1 -> dialog.dismiss() }
        btn_sure.setOnClickListener { v12 ->
            val bundle = Bundle()
            bundle.putString("nowPrice", "20.00")
            bundle.putString("desc", "升级为超级圈子费用")
            bundle.putInt("samewayId", samewayId)
            bundle.putInt("billType", 10)//升级超级圈字，传10
            startActivityForResult(NewPayActivity::class.java, bundle, 106)
            dialog.dismiss()
        }
        dialog.show()
    }
}
