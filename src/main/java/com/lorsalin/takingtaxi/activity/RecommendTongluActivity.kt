/*
 * Shows a paged list of recommended fellow travellers for the logged-in user, lets the user invite
 * or accept them, pick a shared route, or share a personal QR card when nobody is recommended.
 * initWidget subscribes to the RxBus channels first and then sends the first page request through
 * MainActivity2's socketManager. Replies come back as JSON strings or ContentVo objects, are
 * parsed with GsonHelper and applied on the UI thread. The refresh listeners and the result
 * handler share page and mTongluData, and page 0 always replaces the rows instead of appending.
 * findViewsById must run before initWidget, and onDestroy unregisters every channel subscribed
 * here.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MyGridViewAdapter
import com.lorsalin.takingtaxi.adapter.NewTongluAdapter
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.BitmapUtils
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.QRCode
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.ShareUtils
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.lorsalin.takingtaxi.view.CircleImageView
import com.lorsalin.takingtaxi.view.PullToRefreshBase
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.AddFriendTo
import com.lorsalin.takingtaxi.vo.AddFriendTo1
import com.lorsalin.takingtaxi.vo.AllTongluType
import com.lorsalin.takingtaxi.vo.ContentAllTonglu
import com.lorsalin.takingtaxi.vo.ContentFriend
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.Friend
import com.lorsalin.takingtaxi.vo.GetNewTonglu
import com.lorsalin.takingtaxi.vo.GetTonglu
import com.lorsalin.takingtaxi.vo.TongluList
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

/**
 * Screen listing recommended fellow travellers. Results, add-friend confirmations, invite replies
 * and route choices arrive on RxBus channels 1113, 1104, 1103 and 1112, and requests go out through
 * MainActivity2's socketManager with a page size of 10.
 */
class RecommendTongluActivity : BaseActivity(), View.OnClickListener {

    private var mTongluLists: MutableList<TongluList>? = null

    /**
     * Backing list handed to NewTongluAdapter and read by position in the item click handler, so
     * rows and clicks stay aligned only while both use this same list.
     */
    var mTongluData = ArrayList<Friend>()
    var mListview: PullToRefreshListView? = null
    /**
     * Logged-in user's id, or -1 when AuthManager has no user; it is sent as the requester in
     * every list, invite and accept request.
     */
    var mUserId: Int = -1
    private lateinit var getTongluOb: Observable<Any>
    /**
     * Zero-based page index sent with a fixed page size of 10; pull-down and accepted friend
     * actions reset it to 0, pull-up increments it.
     */
    var page: Int = 0
    private lateinit var mTitleView: TitleView
    lateinit var mNewTongluAdapter: NewTongluAdapter
    /**
     * Route id from the launching intent; 0 means none was given and selects the GetTonglu request
     * form in getNewTongLu.
     */
    var samewayId: Int = 0
    private lateinit var passAddOb: Observable<Any>
    /**
     * Position last tapped in the route dialog. Each dialog resets it to 0, so confirming
     * without a tap uses the first route.
     */
    private var flag = 0
    private lateinit var applyAddOb: Observable<Any>
    private lateinit var addWayOb: Observable<Any>
    /**
     * Routes from the last successful 1112 reply; the route dialog's confirm button indexes this
     * field with flag.
     */
    var wayList: List<AllTongluType>? = null
    /**
     * Gate for 1112 replies: they are applied only while this is true, otherwise they are dropped.
     */
    var isShow: Boolean = false
    private var mFriendId: Int = 0
    lateinit var mDialog: Dialog
    lateinit var mLl: LinearLayout
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private val SDK_PERMISSION_REQUEST = 127
    private var permissionInfo: String? = null
    var mTvShare: TextView? = null
    var mTvTip: TextView? = null
    var mRlNo: RelativeLayout? = null

    override fun getRootLayoutId(): Int {
        return R.layout.activity_tonglu_new
    }

    /**
     * Reads mTitleView and mListview, which findViewsById assigns, so it must run after that
     * method.
     */
    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("推荐同路人")
        mTitleView.setRightText("添加路友")
        val title_right = mTitleView.findViewById<View>(R
                .id.title_button_right) as TextView
        title_right.visibility = View.GONE
        // A missing extra yields 0, the same value getNewTongLu treats as no route.
        samewayId = intent.getIntExtra("samewayId", 0)
        Logger.e("samewayId === " + samewayId)
        // Each register call returns the Observable that onDestroy later passes back to unRegister
        // for the same channel.
        getTongluOb = RxBus.getInstance().register(1113)
        passAddOb = RxBus.getInstance().register(1104)
        applyAddOb = RxBus.getInstance().register(1112)
        addWayOb = RxBus.getInstance().register(1103)
        // The adapter gets mTongluData itself, so later edits to that list and setData calls keep
        // adapter and click positions in step.
        mNewTongluAdapter = NewTongluAdapter(this, mTongluData, -1)
        mListview!!.refreshableView.adapter = mNewTongluAdapter
        // Builds AddFriendTo1 from the current mUserId and the stored nickname; type -1 accepts a
        // friend request, type -2 sends an invite, and any other type sends nothing.
        mNewTongluAdapter.setTodoListener(object : NewTongluAdapter.inviteAndPassListener {
            override fun todo(type: Int, friendId: Int, state: Int, samewayId: Int, friendSamewayId: Int, cname: String) {
                val nickname = SharedPreferencesHelper.getString(this@RecommendTongluActivity, "nickname")
                val addFriendTo = AddFriendTo1(mUserId, friendId, samewayId, friendSamewayId, nickname, cname)
                if (type == -1) {
                    MainActivity2.getInstance()!!.socketManager.passAddFriend(addFriendTo)
                } else if (type == -2) {
                    MainActivity2.getInstance()!!.socketManager.addFriendTo(addFriendTo)
                }
            }
        })
        // result() subscribes to every channel before getNewTongLu sends the first request, so the
        // reply handlers are attached when the request goes out.
        result()
        // 获取登录用户Id
        val authManager = AuthManager.instance
        val user = authManager.userInfo
        // mUserId is set before the first request, so the initial page already carries the real
        // user id, or -1 when no user is logged in.
        mUserId = if (user == null) -1 else user!!.userId
        getNewTongLu()

    }

    /**
     * Requests the current page, with samewayId when the screen was opened with one.
     */
    private fun getNewTongLu() {
        // samewayId 0 sends GetTonglu without a route; any other value sends GetNewTonglu with
        // that route, both with page size 10.
        if (samewayId == 0) {
            val getTonglu = GetTonglu(mUserId, 0, page, 10)
            MainActivity2.getInstance()!!.socketManager.getNewTonglu(getTonglu)
        } else {
            val getTonglu = GetNewTonglu(mUserId, samewayId, 0, page, 10)
            MainActivity2.getInstance()!!.socketManager.getNewTonglu(getTonglu)
        }
    }


    @SuppressLint("CheckResult")
    private fun result() {
        // List replies arrive as raw JSON strings; parsing happens on the emitting thread, and all
        // view changes are moved to the UI thread.
        getTongluOb.subscribe { o ->
            val contentVo = GsonHelper.fromJson(o as String, ContentVo::class.java)
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (contentVo.code == 0) {
                        // Example: page 1 with 10 items appends them after the 10 already shown,
                        // giving 20 rows; page 0 clears first, so a refresh replaces the rows.
                        val content = GsonHelper.fromJson(o,
                                ContentFriend::class.java)
                        // Clearing only on page 0 makes pull-down and post-action reloads replace
                        // the list while pull-up pages append.
                        if (page == 0) {
                            mTongluData.clear()
                        }
                        val tonglus = content.content
                        val list = tonglus!!.toMutableList()
                        // A non-empty page swaps the empty-state panel for the list; an empty
                        // later page changes nothing, so rows already loaded stay visible.
                        if (list.size > 0) {
                            mTongluData.addAll(list)
                            mNewTongluAdapter.setData(mTongluData)
                            mRlNo!!.visibility = View.GONE
                            mListview!!.visibility = View.VISIBLE
                        }
                        // Only an empty first page shows the empty-state panel; an empty page 1 or
                        // later just ends paging with the current rows.
                        if (list.size == 0 && page == 0) {
                            mRlNo!!.visibility = View.VISIBLE
                            mListview!!.visibility = View.GONE
                        }
                    } else if (contentVo.code == -2) {
                        startActivity(LoginActivity::class.java)
                    } else if (contentVo.code == -3) {
                        mTvTip!!.text = "您还没有设置出行路线"
                        val sps = SpannableString("无法推荐同路人，去设置")
                        val tab_checked = resources.getColor(R.color.tab_checked)
                        // Highlights the trailing action words: the string has 11 characters and
                        // the span covers indexes 8 to 11, the last three.
                        sps.setSpan(ForegroundColorSpan(tab_checked), 8, sps.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        mTvShare!!.text = sps
                        mRlNo!!.visibility = View.VISIBLE
                        mListview!!.visibility = View.GONE
                    } else {
                        mTvTip!!.text = "更多人使用本应用"
                        val sps = SpannableString("您可获得更多同路人，去分享")
                        val tab_checked = resources.getColor(R.color.tab_checked)
                        // Same highlighting for the share prompt: 13 characters, span from index
                        // 10 to 13, again the last three.
                        sps.setSpan(ForegroundColorSpan(tab_checked), 10, sps.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        mTvShare!!.text = sps
                        mRlNo!!.visibility = View.VISIBLE
                        mListview!!.visibility = View.GONE
                    }
                    // Both refresh indicators are completed on every branch, so neither spinner is
                    // left running after a reply of any code.
                    mListview!!.onPullDownRefreshComplete()
                    mListview!!.onPullUpRefreshComplete()
                }
            })
        }

        passAddOb.subscribe {
            val contentVo = it as ContentVo
            runOnUiThread {
                T.showMine("添加好友成功")
                // After a friend is added, the list is requested again from page 0. Because page 0
                // clears the list first, the refresh replaces the rows.
                page = 0
                getNewTongLu()
            }
        }

        // Route replies: on code 0 with a non-empty list the route picker opens; an empty list
        // opens nothing, and non-zero codes show the server's content as a toast.
        applyAddOb.subscribe {
            val contentVo = GsonHelper.fromJson(it as String, ContentVo::class.java)
            runOnUiThread(object : Runnable {
                override fun run() {
                    // Replies that arrive while isShow is false are dropped without a toast or
                    // dialog.
                    if (isShow) {
                        if (contentVo.code == 0) {
                            val content = GsonHelper.fromJson(it,
                                    ContentAllTonglu::class.java)
                            wayList = content.content
                            // wayList is stored before the dialog opens because the confirm button
                            // reads this field, not the dialog's argument.
                            if (wayList!!.size > 0) {
                                selectDialog(wayList)
                            }
                        } else {
                            showToast(contentVo.content.toString())
                        }
                    }
                }
            })

        }

        // Invite replies: success reloads from page 0 so the list reflects the new state; failure
        // only shows the server's content and keeps the page.
        addWayOb.subscribe {
            val contentVo = it as ContentVo
            runOnUiThread {
                if (contentVo.code == 0) {
                    T.showMine("申请添加同路好友成功")
                    page = 0
                    getNewTongLu()
                } else {
                    showToast(contentVo.content.toString())
                }
            }
        }
    }

    /**
     * Route picker: the grid starts with position 0 selected and flag reset to 0, each tap moves
     * both the highlight and flag, and confirm sends AddFriendTo with the chosen route's samewayId
     * and friendSamewayId.
     */
    fun selectDialog(list: List<AllTongluType>?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this, R.layout.dialog_add_tonglu, null)
        dialog.setContentView(root as LinearLayout)
        val btnSure = root.findViewById<Button>(R.id.btn_sure)
        val btnCancel = root.findViewById<Button>(R.id.btn_cancel)
        val adapter = MyGridViewAdapter(this)
        val gridView = root.findViewById<GridView>(R.id.gv_way)
        // The grid's initial selection (0) must match flag's reset value so the highlighted route
        // is the one confirm sends.
        adapter.setData(list, 0)
        flag = 0
        gridView.adapter = adapter
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            adapter.setSeclection(position)
            adapter.notifyDataSetChanged()
            flag = position
        }
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        // Example: with three routes and a tap on the third, flag is 2 and wayList[2]'s two route
        // ids are sent; without a tap, wayList[0] is sent.
        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val me = AddFriendTo(AuthManager.instance.userInfo.userId, mFriendId,
                        wayList!![flag].samewayId, wayList!![flag].friendSamewayId)
                val socketManager = MainActivity2.getInstance()!!.socketManager
                socketManager.addFriendTo(me)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Unregisters each channel with the Observable its register call returned, so events after
     * this screen is gone do not reach its handlers.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1113, getTongluOb)
        RxBus.getInstance().unRegister(1104, passAddOb)
        RxBus.getInstance().unRegister(1112, applyAddOb)
        RxBus.getInstance().unRegister(1103, addWayOb)
    }

    /**
     * Title right image opens the delete dialog, title right text opens AddFriendActivity or
     * login, and the empty-state text either leaves this screen or starts sharing.
     */
    override fun setOnClickListener() {
        mTitleView.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                showDeleteDialog()
            }
        })
        mTitleView.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                val application = MyApplication.getInstance()!!
                if (application.isLogin) {
                    startActivity(AddFriendActivity::class.java)
                } else {
                    T.showMine("请先登录~！")
                    startActivity(Intent(this@RecommendTongluActivity, LoginActivity::class.java))
                }

            }
        })
        // Non-logged-in users are sent to login before either action.
        mTvShare!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val application = MyApplication.getInstance()!!
                if (application.isLogin) {
                    // The text ends with the route-setting words only after a -3 reply; in that
                    // case the screen finishes with RESULT_CANCELED for its caller instead of
                    // sharing.
                    if (mTvShare!!.text.endsWith("去设置")) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } else {
                        getPersimmions()
                        showQrcodeDialog()
                    }
                } else {
                    T.showMine("请先登录~！")
                    startActivity(Intent(this@RecommendTongluActivity, LoginActivity::class.java))
                }
            }

        })

    }

    /**
     * On API 23 and later, an ungranted storage permission is requested with code 127; the QR
     * dialog opens right after this call without waiting for the answer, and below API 23 nothing
     * is requested.
     */
    protected fun getPersimmions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), SDK_PERMISSION_REQUEST)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        // A permission that is not granted is added to the request. The result is true when it is
        // granted or needs a rationale, and false otherwise.
        return if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission)
                true
            } else {
                permissionsList.add(permission)
                false
            }
        } else {
            true
        }
    }

    /**
     * Only the 127 request is handled; the map starts with storage marked granted, so the warning
     * toast shows only when a returned result for storage says otherwise.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == SDK_PERMISSION_REQUEST) {
            val perms = HashMap<String, Int>()
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            for (i in permissions.indices) {
                perms[permissions[i]] = grantResults[i]
                if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED) {
                    T.showMine("禁用图片权限将导致发送图片功能无法使用")
                }
            }
        }
    }

    /**
     * Builds the QR share card from locally stored profile values, keeps the dialog and the card
     * layout in mDialog and mLl for the share handlers, and offers three share targets.
     */
    private fun showQrcodeDialog() {
        mDialog = Dialog(this)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this, R.layout.mine_qrcode_layout, null)
        mDialog.setContentView(root)
        val qr_code = root.findViewById<ImageView>(R.id.qr_code)
        val iv_close = root.findViewById<ImageView>(R.id.iv_close)
        val head_photo = root.findViewById<CircleImageView>(R.id.head_photo)
        val tv_name = root.findViewById<TextView>(R.id.qrcode_name)
        val iv_sex = root.findViewById<ImageView>(R.id.iv_sex)
        val rl_wechat = root.findViewById<RelativeLayout>(R.id.rl_wechat)
        val rl_qq = root.findViewById<RelativeLayout>(R.id.rl_qq)
        val rl_moment = root.findViewById<RelativeLayout>(R.id.rl_moment)

        mLl = root.findViewById(R.id.linearLayout)
        val ll_share = root.findViewById<LinearLayout>(R.id.ll_share)


        // The QR code is drawn only when a stored phone number exists; with an empty value the
        // image view keeps its layout default.
        val mobile = SharedPreferencesHelper.getString(this, "tel", "")
        if (!TextUtils.isEmpty(mobile)) {
            qr_code.setImageBitmap(QRCode.createQRCode(mobile))
        }
        val userId = SharedPreferencesHelper.getInt(this, "userId", 0)
        val nickname = SharedPreferencesHelper.getString(this, "nickname", "")
        val sex = SharedPreferencesHelper.getInt(this, "sex", 0)

        // Stored sex 0, which is also the default when unset, picks the girl icon; every other
        // value picks the boy icon.
        if (sex == 0) {
            iv_sex.setImageResource(R.mipmap.sex_girl_bg)
        } else {
            iv_sex.setImageResource(R.mipmap.sex_boy_bg)
        }
        GlideUtils.loadSmallPic(this, userId, head_photo)
        tv_name.text = nickname
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mDialog.dismiss()
            }
        })
        // Each share button hides the share row, stores the share flag as true, then posts the
        // capture to mLl's queue so it runs after this click handler returns.
        rl_wechat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.e("点击了微信分享")
                ll_share.visibility = View.GONE
                SharedPreferencesUtils.setParam(this@RecommendTongluActivity, "share", true)
                // The card is captured, recoloured with BitmapUtils.changeColor and passed as a
                // bitmap; the dialog closes after the share call returns.
                mLl!!.post {
                    val createViewBitmap = BitmapUtils.changeColor(createViewBitmap(mLl!!))
                    ShareUtils.shareWechatImg(createViewBitmap, platformActionListener)
                    mDialog.dismiss()
                }
            }
        })
        // QQ sharing takes a file path, so the card is first written as shareQrcode.png under
        // external storage and that same path is passed on.
        rl_qq.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ll_share.visibility = View.GONE
                SharedPreferencesUtils.setParam(this@RecommendTongluActivity, "share", true)
                mLl!!.post {
                    val createViewBitmap = BitmapUtils.changeColor(createViewBitmap(mLl!!))
                    // A failed write, such as when storage permission was refused, shows the
                    // permission toast instead of sharing.
                    if (saveBitmapForSdCard("shareQrcode", createViewBitmap)) {
                        ShareUtils.shareQQImgPath(Environment.getExternalStorageDirectory().toString() + "/" +
                                "shareQrcode" + ".png", platformActionListener)
                    } else {
                        T.showMine("禁用图片权限将导致发送图片功能无法使用")
                    }
                    mDialog.dismiss()
                }
            }
        })
        // Moments sharing works like WeChat: the recoloured capture is passed as a bitmap and the
        // dialog closes afterwards.
        rl_moment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ll_share.visibility = View.GONE
                SharedPreferencesUtils.setParam(this@RecommendTongluActivity, "share", true)
                mLl!!.post {
                    val createViewBitmap = BitmapUtils.changeColor(createViewBitmap(mLl!!))
                    ShareUtils.shareMomentImg(createViewBitmap, platformActionListener)
                    mDialog.dismiss()
                }
            }

        })
        mDialog.show()
    }

    /**
     * Shared by all three share buttons; each outcome is only logged.
     */
    internal var platformActionListener: PlatformActionListener = object : PlatformActionListener {

        override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
            Logger.e("分享成功")
        }

        override fun onError(platform: Platform, i: Int, throwable: Throwable) {
            Logger.e("分享失败 : " + throwable.message)
        }

        override fun onCancel(platform: Platform, i: Int) {
            Logger.e("分享取消")
        }
    }

    /**
     * Renders the view at its current laid-out width and height into a new ARGB_8888 bitmap; a
     * view with zero width or height makes Bitmap.createBitmap throw.
     */
    fun createViewBitmap(v: View): Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        //利用bitmap生成画布
        val canvas = Canvas(bitmap)
        //把view中的内容绘制在画布上
        v.draw(canvas)
        return bitmap
    }

    /**
     * Writes the bitmap as <external storage>/<bitName>.png, replacing any existing file; for
     * example "shareQrcode" gives the path the QQ share handler passes on.
     */
    fun saveBitmapForSdCard(bitName: String, mBitmap: Bitmap): Boolean {
        val file = File(Environment.getExternalStorageDirectory().toString() + "/" + bitName + ".png")
        // A failure to create the file is ignored here; opening the output stream below decides
        // whether the write can go ahead.
        try {
            //在手机SD卡上创建文件，如果存在的话不创建
            file.createNewFile()
        } catch (e: IOException) {
        }

        var fOut: FileOutputStream? = null
        try {
            //将创建的图片写入到SD卡中
            fOut = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // If the file cannot be opened, the method returns false without writing.
        if (fOut == null) {
            return false
        }

        // PNG is lossless, so the quality value 100 does not affect the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
        try {
            fOut!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            fOut!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reaching here returns true even if flush or close threw, since those errors are only
        // printed.
        return true
    }

    /**
     * Opened from the title's right image; confirm only shows a toast and dismisses, and nothing
     * is sent.
     */
    private fun showDeleteDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color
                .TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this, R.layout.dialog_delete_tonglu, null)
        dialog.setContentView(root as LinearLayout)
        //初始化控件
        val btnSure = root.findViewById<Button>(R.id.btn_sure)
        val btnCancel = root.findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                T.showMine("点击了确实删除")
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Finds the title, list and empty-state views from the window's decor view, then wires paging
     * and item clicks on the list.
     */
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        val view = this.window.decorView
        mListview = ViewFindUtils.find(view, R.id.listview)
        mTvShare = ViewFindUtils.find(view, R.id.tv_share)
        mTvTip = ViewFindUtils.find(view, R.id.tv_tip)
        mRlNo = ViewFindUtils.find(view, R.id.rl_no)
        // Pull-up paging is enabled here. Both refresh directions send the same request type as the
        // first load, keeping samewayId when the screen was opened with one.
        mListview!!.setPullLoadEnabled(true)
        // The last-pull time label for the "newTonglulist" key is shown at setup and refreshed on
        // each pull-down.
        StringUtils.showLastPullTime("newTonglulist", mListview)
        mListview!!.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<android.widget.ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<android.widget.ListView>) {
                StringUtils.showLastPullTime("newTonglulist", mListview)
                page = 0
                getNewTongLu()
            }

            // Example: after page 0 loads, a pull-up sets page to 1 and requests rows 11 to 20
            // with the same route form as the first load.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<android.widget.ListView>) {
                page++
                getNewTongLu()
            }
        })
        // Opens the friend profile with fields of the tapped row; the position indexes mTongluData
        // directly.
        mListview!!.getRefreshableView().setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this@RecommendTongluActivity, FriendInfoActivity::class.java)
            intent.putExtra("friendId", mTongluData.get(position).friendId)
            intent.putExtra("startTime", mTongluData.get(position).startTime)
            intent.putExtra("fromWhere", mTongluData.get(position).fromWhere)
            intent.putExtra("toWhere", mTongluData.get(position).toWhere)
            intent.putExtra("sameWayPercent", mTongluData.get(position).sameWayPercent)
            // Removes every occurrence of the characters 同路 from the route name before passing it
            // as mWaytype.
            intent.putExtra("mWaytype", mTongluData.get(position).samewayName.replace("同路", ""))
            startActivity(intent)
        }

    }


    override fun onClick(v: View) {
        val id = v.id
    }

    private fun showShare() {
        val oks = OnekeyShare()
        // 标题
        oks.setTitle(getString(R.string.share))
        oks.setTitleUrl("http://www.share-page.example/wshare.html")
        // 分享文本
        oks.setText("共享打车，新一代的拼车应用。可以线上约车也可以路边拦车，车辆类型不限，包括出租车、快车、专车、顺风车、共享汽车等")
        oks.setImageUrl("http://www.images.example/taxiplus.png")
        oks.setUrl("http://www.share-page.example/wshare.html")
        oks.setSite(getString(R.string.app_name))
        val url = "http://www.share-page.example/wshare.html"
        oks.setSiteUrl(url)

        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {

            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {

            }

            override fun onCancel(platform: Platform, i: Int) {

            }
        })
        // 启动分享GUI
        oks.show(this)
    }

}
