package com.lorsalin.takingtaxi.activity

import android.app.Dialog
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
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.model.AMapNaviPath
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.MemberRole
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.ImageUtil
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.vo.AddMember
import com.lorsalin.takingtaxi.vo.CloseMember
import com.lorsalin.takingtaxi.vo.NewCloseMember
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable

class NewTeamChatActivity : BaseActivity(),TeamChatContract.View,View.OnClickListener{
    private var aMap: AMap? = null
    private lateinit var addMemberOb: Observable<Any>
    private lateinit var closeMemberOb: Observable<Any>
    private lateinit var deleteMemberOb: Observable<Any>
    private var mIsHead: Boolean? = null
    private lateinit var mIvHead2: ImageView
    private lateinit var mIvHead3: ImageView
    private lateinit var mIvHead4: ImageView
    lateinit var mMapView: CPMapView
    private var mTourId: String? = null
    private lateinit var openMemberOb: Observable<Any>
    var presenter: TeamChatPresenter? = null
    private lateinit var resultOb: Observable<Any>
    lateinit var teamInfo: TeamInfo
    var tourType = 0
    private var mTourType = -1
    private var head4Url = ""
    private var head3Url = ""
    private var head2Url = ""
    var member1 = TeamMember()
    var isDelete = true
    val REQUEST_CODE_CAMERA = 0
    val REQUEST_CODE_GALLERY = 0
    private val img_name = ""

    /**
     * 座位描述含“左”“右”“中”时分别对应座位号2、3、4，否则为0
     */
    fun getSeatId(member: TeamMember): Int {
        var seatId = 0
        // Checks run in this order, so a description holding both "左" and "右" gives 2. For
        // example, "左后" gives 2 and "后排" gives 0.
        if (member.seatMsg.contains("左")){
            seatId = 2
        }else if (member.seatMsg.contains("右")){
            seatId = 3
        }else if (member.seatMsg.contains("中")){
            seatId = 4
        }
        return seatId
    }

    fun getPlace(seat: Int): String? {
        var place: String? = null
        // Seat 0 maps to the seat1 destination. Seat 1 and any other number return null.
        if (seat == 0){
            place =  teamInfo.seat1MemberToWhere
        }else if (seat == 2){
            place = teamInfo.seat2MemberToWhere
        }else if (seat == 3){
            place = teamInfo.seat3MemberToWhere
        }else if (seat == 4){
            place = teamInfo.seat4MemberToWhere
        }
        return place
    }

    /**
     * Your own member seat opens the cancel dialog, an empty seat opens the add dialog, and any
     * other member or the captain opens the detail screen. mIsHead and mTourId must be set before
     * this is called, or the !! calls throw.
     */
    fun operatorMember(member: TeamMember, seatId: Int) {
        val userId =AuthManager.instance.getUserInfo().userId
        val place = getPlace(seatId)
        if (member.role==MemberRole.Member){
            if (member.role==MemberRole.Member&&member.memberId==userId){
                showDeleteMemberDialog(seatId)
            }else{
                val args = Bundle()
                args.putInt("sameWayUserId", member.memberId)
                args.putBoolean("isHead", mIsHead!!)
                args.putString("tourId", mTourId!!)
                args.putInt("tourType",mTourType)
                args.putString("place",place)
                args.putInt("seatId",seatId)
                startActivity(NewMemberDetailActivity::class.java, args)
            }
        }else if (member.role == MemberRole.Empty){
            showNewMemberDialog(seatId)
        }else if (member.role == MemberRole.Captain){
            val args = Bundle()
            args.putInt("sameWayUserId", member.memberId)
            args.putBoolean("isHead", mIsHead!!)
            args.putString("tourId", mTourId!!)
            args.putInt("tourType",mTourType)
            args.putString("place",place)
            args.putInt("seatId",seatId)
            startActivity(NewMemberDetailActivity::class.java, args)
        }

    }

    override fun startCamera() {
        // The "share" flag is set before the picker leaves this screen, in both the camera and
        // gallery paths.
        SharedPreferencesUtils.setParam(this,"share",true)
        ImageUtil.selectPicFromCamera(this, img_name, REQUEST_CODE_CAMERA)
    }

    override fun selectPhoto() {
        SharedPreferencesUtils.setParam(this,"share",true)
        ImageUtil.selectPicFromLocal(this, REQUEST_CODE_GALLERY)
    }

    /**
     * Clears every earlier polyline and marker, so the end-point markers must be added after this
     * call or they would be wiped too.
     */
    override fun setRoutePath(path: AMapNaviPath?) {
        aMap!!.clear()
        val steps = path!!.steps
        val latLngs = mutableListOf<LatLng>()

        steps.forEach {
            it.coords.forEach {
                latLngs.add(LatLng(it.latitude,it.longitude))
            }
        }
        val polylineOptions = PolylineOptions()
        polylineOptions.addAll(latLngs)
        // The route is drawn in a fixed green, 14 pixels wide.
        polylineOptions.color(Color.parseColor("#15D075")) //设置折线的颜色
        polylineOptions.width(14f)

        aMap!!.addPolyline(polylineOptions)
        val points = presenter!!.mapWayList

        // Markers come from the presenter's mapWayList, not from the navigation path drawn above.
        showMapEndPoint(points)
        val builder = LatLngBounds.builder()

        // The camera fits only the first and last coordinates, not the whole route, so the path
        // must yield at least one coordinate or this indexing throws. The 80 is padding in pixels
        // around the bounds.
        builder.include(latLngs[0])
        builder.include(latLngs[latLngs.size-1])

        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80))

    }

    /**
     * 删除成员
     */
    private fun showDeleteMemberDialog(seatId: Int) {
        val mDialog: Dialog
        mDialog = Dialog(this@NewTeamChatActivity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent background lets the inflated layout draw its own shape instead of the
        // default dialog frame.
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view =
            View.inflate(this@NewTeamChatActivity, R.layout.dialog_to_pay_flag, null) as LinearLayout
        mDialog.setContentView(view)
        val tv_content = view.findViewById<TextView>(R.id.tv_content)
        val btn_sure = view.findViewById<Button>(R.id.btn_sure)
        val btn_cancel = view.findViewById<Button>(R.id.btn_cancel)
        tv_content.text = "您是否要取消占座？"
        tv_content.textSize = 18f
        tv_content.gravity = Gravity.CENTER

        btn_sure.text = "确定"

        btn_cancel.setOnClickListener(CancelClickListener(mDialog))
        btn_sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deleteMember(seatId)
                // Set only once the user confirms. Cancelling leaves it unchanged.
                isDelete = false
                mDialog.dismiss()

            }
        })
        mDialog.show()
    }


    private fun paySuccess(){
        resultOb.subscribe(PaySuccessConsumer(this))
    }

    private fun deleteMember(seatId: Int) {
        // Ids come from stored preferences, not from mTourId, so both must already be saved.
        val userId = SharedPreferencesHelper.getInt(this, "userId");
        val tourId = SharedPreferencesHelper.getString(this, "tourId");
        val member = CloseMember(userId, tourId, seatId,tourType)
        MainActivity2.getInstance()!!.socketManager.deleteMember(member)

        // The listener is attached only after the delete request has been sent.
        deleteMemberResult()
    }

    /**
     * 撤销成员回调
     */
    private fun deleteMemberResult() {
        deleteMemberOb
            .subscribe(DeleteMemberResultConsumer(this))
    }

    /**
     * 新版封闭成员
     */
    private fun closeMember() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        // Open and close send the same payload. Only the socket method differs.
        val member = NewCloseMember(userId, tourId,tourType)
        MainActivity2.getInstance()!!.socketManager.newCloseMember(member)
    }

    /**
     * 新版开启成员
     */
    private fun openMember() {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val member = NewCloseMember(userId, tourId,tourType)
        MainActivity2.getInstance()!!.socketManager.newOpenMember(member)
    }

    /**
     * 封闭成员回调
     */
    private fun closeMemberResult() {
        closeMemberOb
            .subscribe(CloseMemberResultConsumer(this))
    }

    /**
     * 开启成员回调
     */
    private fun openMemberResult() {
        openMemberOb
            .subscribe(OpenMemberResultConsumer(this))
    }

    /**
     * 新增成员
     */
    private fun newMember(position: Int) {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        val newMember = AddMember(userId, tourId, position,tourType)
        MainActivity2.getInstance()!!.socketManager.addMember(newMember)
    }

    /**
     * 新版新增成员回调
     */
    private fun addMemberResult() {
        addMemberOb
            .subscribe(AddMemberResultConsumer(this))
    }

    /**
     * Back shows the leave dialog instead of finishing straight away.
     */
    override fun onBackPressed() {
        showGoOutDialog()
    }

    override fun initMap(savedInstanceState: Bundle?){
        mMapView.onCreate(savedInstanceState)// 此方法必须重写
        aMap = mMapView.map

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // mMapView is lateinit, so super.onCreate must assign it before this line.
        mMapView.removeAllViews()
        mMapView.onCreate(savedInstanceState)// 此方法必须重写
        aMap = mMapView.map
        // Listens for payment results for as long as the activity exists.
        paySuccess()
    }

    override fun onResume() {
        super.onResume()
        // The AMap MapView must receive onResume, onPause and onSaveInstanceState from the
        // activity, or the map stops rendering or loses its state.
        mMapView.onResume()
        requestOfflineMsg()

        if (member1.role != MemberRole.Captain&&TextUtils.isEmpty(head2Url)){
            Glide.with(this)
                .load(head2Url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.team_add_bg)
                .into(mIvHead2)
        }
        if (TextUtils.isEmpty(head3Url)){
            Glide.with(this)
                .load(head3Url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.team_add_bg)
                .into(mIvHead3)
        }
        if (TextUtils.isEmpty(head4Url)){
            Glide.with(this)
                .load(head4Url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.team_add_bg)
                .into(mIvHead4)
        }
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }
}
