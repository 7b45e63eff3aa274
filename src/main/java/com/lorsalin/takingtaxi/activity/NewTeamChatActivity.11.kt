package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.map.CPMapView
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.view.AudioRecordTextView
import com.lorsalin.takingtaxi.view.FilterTeamPop
import com.lorsalin.takingtaxi.view.RoundLayout
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.TextMsg
import com.showame.setting.utils.SharedPreferencesHelper

class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    internal lateinit var mTitleView: TitleView
    private lateinit var mTvTeam: TextView
    private lateinit var mEmojiLayout: RelativeLayout
    private lateinit var mRlBottom: RelativeLayout
    //主布局
    private lateinit var mLlMain: LinearLayout
    internal lateinit var mRlTeam: RelativeLayout
    internal lateinit var mFilterTeamPop: FilterTeamPop
    private lateinit var mTvSendVoice: AudioRecordTextView
    /**底部布局控件**/
    private lateinit var mIvEmoji: ImageView
    private lateinit var mIvTake: ImageView
    private lateinit var mMessageEdit: EditText
    private lateinit var mIvVoice: ImageView
    private lateinit var mTvSend: TextView
    //消息列表
    private lateinit var mMsgList: RecyclerView
    private lateinit var mRlMap: RoundLayout
    private lateinit var mVpContains: ViewPager
    private lateinit var pointLayout: LinearLayout
    private lateinit var mIvQrcode: ImageView
    /**队伍信息**/
    private lateinit var mTvSeat: TextView
    private lateinit var mTvName1: TextView
    private lateinit var mTvName2: TextView
    private lateinit var mTvName3: TextView
    private lateinit var mTvName4: TextView
    private lateinit var mTvPoint1: TextView
    private lateinit var mTvPoint2: TextView
    private lateinit var mTvPoint3: TextView
    private lateinit var mTvPoint4: TextView
    private lateinit var mIvCaptainHead: ImageView
    private lateinit var mIvHead2: ImageView
    private lateinit var mIvHead3: ImageView
    private lateinit var mIvHead4: ImageView
    private lateinit var mIvHeadZhan2: ImageView
    private lateinit var mIvHeadZhan3: ImageView
    private lateinit var mIvHeadZhan4: ImageView
    private lateinit var mIvMoney: ImageView
    private lateinit var mTvStart: TextView
    private lateinit var mCaptainFlag1: TextView
    private lateinit var mCaptainFlag2: TextView
    private lateinit var mCaptainFlag3: TextView
    private lateinit var mCaptainFlag4: TextView
    /**路线信息**/
    private lateinit var mCvRoute: CardView
    private lateinit var mTvAddr: TextView
    private lateinit var mRouteImage: ImageView
    private lateinit var mTvPrice: TextView
    private lateinit var mTvPriceTip: TextView
    private lateinit var mTvPriceTip1: TextView
    private lateinit var mCvRouteGo: CardView
    private lateinit var mRouteGoImage: ImageView

    internal lateinit var mMapView: CPMapView

    /**
     * Team type sent with each chat message. It defaults to 0.
     */
    internal var tourType: Int = 0

    /**
     * Nullable, so the first += appends to a null value.
     */
    private var permissionInfo: String? = null

    /*
     * 发送标准消息
     * */
    private fun sendContentMsg(content: String) {
        // The sender id and the tour id come from shared preferences. The id read here is passed
        // twice to TextMsg.
        val userid = SharedPreferencesHelper.getInt(this, "userId")
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        // tourType is copied into every outgoing message, so it must be set before sending. It
        // stays 0 until then.
        val msgVO = TextMsg(userid, tourId, content, userid, tourType)
        // The socket is owned by MainActivity2. The !! throws if its instance is null when a
        // message is sent.
        val socketManager = MainActivity2.instance!!.socketManager
        socketManager.textMsg(msgVO)
    }

    internal lateinit var tvtip: TextView

    private lateinit var time_text: TextView

    /**
     * Runtime permissions exist only from API 23, so older devices skip this. Camera and storage
     * permissions that still need a prompt are sent together under request code 128.
     */
    protected fun getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = ArrayList<String>()
            if (addPermission(permissions, Manifest.permission.CAMERA)) {//相机权限
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//写入权限
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {//读取权限
                permissionInfo += "Manifest.permission.READ_EXTERNAL_STORAGE Deny \n"
            }
            // The system dialog is shown only when at least one permission was queued. An empty
            // request is never made.
            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), 128)
            }
        }
    }

    /**
     * Storage and microphone permissions are requested together under code 129, which
     * onRequestPermissionsResult tells apart from the camera request.
     */
    protected fun getAudioPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = ArrayList<String>()
            // 读取权限
            if (addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.READ_EXTERNAL_STORAGE Deny \n"
            }
            // 写入权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            // 录制权限
            if (addPermission(permissions, Manifest.permission.RECORD_AUDIO)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }

            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), 129)
            }

        }
    }

    @TargetApi(23)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            return if (shouldShowRequestPermissionRationale(permission)) {
                true
            } else {
                permissionsList.add(permission)
                false
            }
        } else {
            return true
        }
    }

    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            128 -> {
                // Each checked permission defaults to granted. A permission left out of this
                // request (already granted or skipped by addPermission) then never triggers a
                // warning toast.
                val perms = HashMap<String, Int>()
                perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                // The permissions and grantResults arrays are parallel, so the same index pairs
                // each permission with its result.
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }
                when {
                    perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED -> Toast.makeText(this, "禁用图片权限将导致发送图片功能无法使用！", Toast.LENGTH_SHORT).show()
                }
                when {
                    perms[android.Manifest.permission.CAMERA] != PackageManager.PERMISSION_GRANTED -> Toast.makeText(this, "禁用相机权限将导致拍照功能无法使用！", Toast.LENGTH_SHORT).show()
                }
            }
            129 -> {
                val perms = HashMap<String, Int>()
                // Only the microphone result produces a warning for code 129. Storage results from
                // that request are recorded but not checked.
                perms[android.Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }
                when {
                    perms[android.Manifest.permission.RECORD_AUDIO] != PackageManager.PERMISSION_GRANTED -> Toast.makeText(this, "禁用录制音频权限将导致语音功能无法使用！", Toast.LENGTH_SHORT).show()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard() {
        val inputManger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val localView = currentFocus
        // hideSoftInputFromWindow needs a window token. With no focused view, or one not yet
        // attached to a window, nothing is hidden.
        if (inputManger.isActive && localView != null && localView.windowToken != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            inputManger.hideSoftInputFromWindow(localView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Every view lookup is cast with as. A missing id or a different view type in the layout makes
     * that cast fail here, before the view is first used.
     */
    override fun findViewsById() {
        mTvPriceTip = findViewById(R.id.tv_tip_price) as TextView
        mTvPriceTip1 = findViewById(R.id.tv_tip_price1) as TextView
        mTitleView = findViewById(R.id.titleView) as TitleView
        mRlTeam = findViewById(R.id.rl_team) as RelativeLayout
        mRlBottom = findViewById(R.id.rl_bottom) as RelativeLayout
        mEmojiLayout = findViewById(R.id.emoji_layout) as RelativeLayout
        mLlMain = findViewById(R.id.ll_main) as LinearLayout
        mMessageEdit = findViewById(R.id.message_edit) as EditText
        mIvEmoji = findViewById(R.id.iv_emoji) as ImageView
        mIvTake = findViewById(R.id.iv_take) as ImageView
        mIvVoice = findViewById(R.id.iv_voice) as ImageView
        // pointLayout is bound to the id iv_image even though it is a LinearLayout. The cast
        // relies on that layout type.
        pointLayout = findViewById(R.id.iv_image) as LinearLayout
        mVpContains = findViewById(R.id.vp_contains) as ViewPager
        mMsgList = findViewById(R.id.msg_list) as RecyclerView
        mTvSend = findViewById(R.id.tv_send) as TextView
        time_text = findViewById(R.id.time_text) as TextView
        mTvSendVoice = findViewById(R.id.tv_send_voice) as AudioRecordTextView
        mMapView = findViewById(R.id.map_view) as CPMapView
        mTvSeat = findViewById(R.id.tv_seat) as TextView
        mTvName1 = findViewById(R.id.tv_name_1) as TextView
        mIvCaptainHead = findViewById(R.id.iv_captain_head) as ImageView
        mRouteImage = findViewById(R.id.route_image) as ImageView
        mRouteGoImage = findViewById(R.id.route_go_image) as ImageView

        mIvHead2 = findViewById(R.id.iv_head_2) as ImageView
        mIvHeadZhan2 = findViewById(R.id.iv_head_zhan_2) as ImageView
        mIvHead3 = findViewById(R.id.iv_head_3) as ImageView
        mIvHeadZhan3 = findViewById(R.id.iv_head_zhan_3) as ImageView
        mIvHead4 = findViewById(R.id.iv_head_4) as ImageView
        mIvHeadZhan4 = findViewById(R.id.iv_head_zhan_4) as ImageView

        mIvMoney = findViewById(R.id.iv_money) as ImageView
        mIvQrcode = findViewById(R.id.iv_qr_code) as ImageView
        mRlMap = findViewById(R.id.rl_map) as RoundLayout

        mCaptainFlag1 = findViewById(R.id.tv_captain_flag1) as TextView
        mCaptainFlag2 = findViewById(R.id.tv_captain_flag2) as TextView
        mCaptainFlag3 = findViewById(R.id.tv_captain_flag3) as TextView
        mCaptainFlag4 = findViewById(R.id.tv_captain_flag4) as TextView

        mTvName2 = findViewById(R.id.tv_name_2) as TextView
        mTvName3 = findViewById(R.id.tv_name_3) as TextView
        mTvName4 = findViewById(R.id.tv_name_4) as TextView
        mTvTeam = findViewById(R.id.tv_team) as TextView
        mTvStart = findViewById(R.id.start_text) as TextView
        mTvAddr = findViewById(R.id.tv_addr) as TextView
        mTvPoint1 = findViewById(R.id.tv_point1) as TextView
        mTvPoint2 = findViewById(R.id.tv_point2) as TextView
        mTvPoint3 = findViewById(R.id.tv_point3) as TextView
        mTvPoint4 = findViewById(R.id.tv_point4) as TextView
        mTvPrice = findViewById(R.id.tv_price) as TextView
        mCvRoute = findViewById(R.id.cv_route) as CardView
        mCvRouteGo=findViewById(R.id.cv_route_go) as CardView
        tvtip = findViewById(R.id.tv_tip) as TextView
        // The filter popup is created last. It takes this activity but none of the views looked up
        // above.
        mFilterTeamPop = FilterTeamPop(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }
}
