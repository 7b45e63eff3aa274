/*
 * Shows a paged, pull-to-refresh list of suggested travel companions, and lets the user add them,
 * upgrade a full circle or share a personal QR card. Requests go out through MainActivity2's
 * socketManager. Replies come back through RxBus subjects registered under numeric keys, which
 * result() and onResume() subscribe to, switching to the UI thread before touching any view. page
 * and samewayId decide which request object is built and whether a reply replaces or extends
 * mTongluData, the list that both the adapter and the item click read. The subjects from
 * initWidget and onResume are released in onDestroy, and the two from onResume are also released
 * before leaving for other screens and before each re-registration.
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
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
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
import android.widget.ListView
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
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.BitmapUtils
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.QRCode
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.ShareUtils
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.lorsalin.takingtaxi.view.CircleImageView
import com.lorsalin.takingtaxi.view.PullToRefreshBase
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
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
import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class NewTongluActivity : BaseActivity(), View.OnClickListener {
    var mListview: PullToRefreshListView? = null
    lateinit var mNewTongluAdapter: NewTongluAdapter
    private lateinit var mTitleView: TitleView
    var mTvTip: TextView? = null
    var mTvShare: TextView? = null
    var mRlNo: RelativeLayout? = null
    /**
     * Zero-based page index sent with every list request; 0 makes the next reply replace
     * mTongluData, and higher values make it append.
     */
    var page = 0
    /**
     * Backing list handed to the adapter; item clicks read their entry from it by the clicked
     * position.
     */
    var mTongluData: ArrayList<Friend> = ArrayList()
    private lateinit var addWayOb: Observable<Any>
    private lateinit var passAddOb: Observable<Any>
    private lateinit var applyAddOb: Observable<Any>
    private lateinit var getTongluOb: Observable<Any>
    /**
     * Route choices from the last successful reply on key 1112; selectDialog takes the confirmed
     * entry from here.
     */
    var wayList: List<AllTongluType>? = null
    private var mTongluLists: List<TongluList>? = null
    private var flag = 0
    var mUserId : Int = -1
    /**
     * 0 selects the recommended-companions mode (GetTonglu), and any other value selects the
     * per-route mode (GetNewTonglu); an invite tap in the adapter also overwrites it.
     */
    private var samewayId: Int = 0
    private var samewayName: String? = ""
    /**
     * Friend chosen by the last invite tap; selectDialog sends its add request for this id.
     */
    private  var mFriendId: Int = 0
    private var isShow = false
    /**
     * Read from the launch intent, then passed to the adapter and to the reload after a successful
     * add.
     */
    var mType: Int = -1
    /**
     * Order matters here: both observables are lateinit and must be registered before result()
     * subscribes to them, and mUserId must be set before getNewTongLu builds its request;
     * mTitleView and mListview must already be found when this runs.
     */
    override fun initWidget() {
        super.initWidget()
        mTitleView.setRightText("添加路友")
        mType = intent.getIntExtra("type", -1)
        samewayId = intent.getIntExtra("samewayId", 0)
        samewayName = intent.getStringExtra("samewayName")
        Logger.e("samewayId === " + samewayId)
        getTongluOb = RxBus.getInstance().register(1113)
        passAddOb = RxBus.getInstance().register(1104)
        mNewTongluAdapter = NewTongluAdapter(this, mTongluData, mType)
        mListview!!.refreshableView.adapter = mNewTongluAdapter
        result()
        // Falls back to -1 when no user info is held, and that -1 is then sent in every request.
        mUserId = AuthManager.instance.userInfo?.userId ?: -1
        // Without a route id the screen shows recommendations and hides the add-companion button;
        // with one it shows new companions for that route and keeps the button.
        if(samewayId == 0){
            mTitleView.setTitle("推荐同路人")
            mTitleView.findViewById<TextView>(R.id.title_button_right).visibility = View.GONE
        }else{
            mTitleView.setTitle("新的同路人")
            mTitleView.findViewById<TextView>(R.id.title_button_right).visibility = View.VISIBLE
        }

        getNewTongLu()

        mNewTongluAdapter.setTodoListener(object : NewTongluAdapter.inviteAndPassListener{
            // type -1 accepts an add directly with the item's ids; type -2 records the friend and
            // route for later reuse, then sends an add request. Any other type does nothing.
            override fun todo(type: Int, friendId: Int, state: Int, samewayId: Int, friendSamewayId: Int, cname: String) {
                if(type == -1){
                    val nickname = SharedPreferencesHelper.getString(this@NewTongluActivity, "nickname")
                    val addFriendTo1 = AddFriendTo1(mUserId, friendId, samewayId, friendSamewayId, nickname, cname)
                    MainActivity2.getInstance()!!.socketManager!!.passAddFriend(addFriendTo1)
                }else if(type == -2){
                    isShow = true
                    mFriendId = friendId
                    // Writing the activity field changes which request getNewTongLu and the
                    // refresh handlers build from now on.
                    this@NewTongluActivity.samewayId = samewayId
                    val nickname = SharedPreferencesHelper.getString(this@NewTongluActivity, "nickname")
                    val addFriendTo = AddFriendTo1(mUserId, mFriendId, samewayId, friendSamewayId, nickname, cname)
                    MainActivity2.getInstance()!!.socketManager!!.addFriendTo(addFriendTo)
                }
            }
        })
        // Closes this screen whenever a PaySuccessEvent of type 1 is posted; the disposable is
        // kept in mCompositeDisposable.
        val subscribe = RxBus1.get()
                .toFlowable(PaySuccessEvent::class.java)
                .subscribe { event ->
                    if (event.type == 1) {
                        finish()
                    }
                }
        mCompositeDisposable!!.add(subscribe)
    }

    /**
     * Builds the request for the current page from samewayId: 0 sends GetTonglu, otherwise
     * GetNewTonglu with 0 as its third argument. The reply arrives on key 1113 and is handled in
     * result().
     */
    internal fun getNewTongLu() {
        if(samewayId == 0){
            val tonglu = GetTonglu(mUserId, 0, page, 10)
            MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(tonglu)
        }else{
            val tonglu = GetNewTonglu(mUserId, samewayId, 0, page, 10)
            MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(tonglu)
        }
    }

    @SuppressLint("CheckResult")
    private fun result() {
        getTongluOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                // The 1113 payload is a JSON string. It is parsed first as ContentVo to read code
                // and, on code 0, parsed again as ContentFriend to get the rows.
                val vo = GsonHelper.fromJson(o as String, ContentVo::class.java)
                runOnUiThread {
                    if (vo.code == 0) {
                        val friend = GsonHelper.fromJson(o, ContentFriend::class.java)
                        // A page-0 reply replaces the rows and later pages append. For example,
                        // after a pull-down page is 0, so any rows already shown are cleared
                        // before the new ones are added.
                        if (page == 0) {
                            mTongluData.clear()
                        }
                        val content = friend.content!!.toMutableList()
                        if(content.size > 0){
                            mTongluData.addAll(content)
                            mNewTongluAdapter.setData(mTongluData)
                            mRlNo!!.visibility = View.GONE
                            mListview!!.visibility = View.VISIBLE
                        }
                        // An empty reply on page 0 swaps the list for the empty panel; an empty
                        // later page leaves the rows already shown as they are.
                        if (content.size == 0 && page == 0) {
                            mRlNo!!.visibility = View.VISIBLE
                            mListview!!.visibility = View.GONE
                        }
                        if (content.size == 0 && page == 0) {
                            mTvTip!!.text = "更多人使用本应用"
                            val style = SpannableString("您可获得更多同路人，去分享")
                            val colorPrimary = resources.getColor(R.color.tab_checked)
                            // Offset 10 skips the nine characters before the comma plus the comma
                            // itself, so only the trailing 去分享 is colored.
                            style.setSpan(ForegroundColorSpan(colorPrimary), 10, style.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            mTvShare!!.text = style
                            mRlNo!!.visibility = View.VISIBLE
                            mListview!!.visibility = View.GONE
                        }

                    } else if(vo.code == -2){
                        startActivity(LoginActivity::class.java)
                    }else if (vo.code == -3) {
                        mTvTip!!.text = "您还没有设置出行路线"
                        val style = SpannableString("无法推荐同路人，去设置")
                        val colorPrimary = resources.getColor(R.color.tab_checked)
                        // Offset 8 colors only the trailing 去设置; mTvShare's click handler checks
                        // for this ending to return RESULT_OK instead of sharing.
                        style.setSpan(ForegroundColorSpan(colorPrimary), 8, style.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        mTvShare!!.text = style
                        mRlNo!!.visibility = View.VISIBLE
                        mListview!!.visibility = View.GONE
                    } else {
                        mTvTip!!.text = "更多人使用本应用"
                        val style = SpannableString("您可获得更多同路人，去分享")
                        val colorPrimary = resources.getColor(R.color.tab_checked)
                        style.setSpan(ForegroundColorSpan(colorPrimary), 10, style.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        mTvShare!!.text = style
                        mRlNo!!.visibility = View.VISIBLE
                        mListview!!.visibility = View.GONE
                    }
                    // Every reply, successful or not, ends both pull indicators so the list stops
                    // showing progress.
                    mListview!!.onPullDownRefreshComplete()
                    mListview!!.onPullUpRefreshComplete()
                }
            }
        })
        passAddOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                // Unlike key 1113, this key delivers an already-built ContentVo, so the payload is
                // cast rather than parsed.
                val vo = o as ContentVo
                runOnUiThread {
                    // On success the list is requested again and the screen closes; any other code
                    // opens the upgrade dialog.
                    if (vo.code == 0) {
                        T.showMine("添加好友成功")
                        RxBus1.get().post(PaySuccessEvent(9))
                        if(samewayId == 0){
                            val tonglu = GetTonglu(mUserId, 0, page, 10)
                            MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(tonglu)
                        }else{
                            val tonglu = GetNewTonglu(mUserId, samewayId, mType, page, 10)
                            MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(tonglu)
                        }
                        finish()
                    } else {
                        showSelectDialog()
                    }
                }
            }
        })
    }

    /**
     * Offers the circle upgrade; confirming opens NewPayActivity with request code 106, the
     * current samewayId, price 20.00 and billType 10.
     */
    internal fun showSelectDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //设置无标题
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this, R.layout.dialog_to_level_flag, null)
        root as LinearLayout
        dialog.setContentView(root)
        val tvContent = root.findViewById<View>(R.id.tv_content) as TextView
        val btnSure = root.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = root.findViewById<View>(R.id.btn_cancel) as Button
        tvContent.text = Html.fromHtml("对不起，您的上班同路圈子已满20人，升级为超级圈子后人员上限可以增加到100人，升级一个超级圈子需要支付<font color='#FFAA00'>¥20</font>元")

        btnSure.text = "确定"
        //取消
        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSure.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("nowPrice", "20.00")
            bundle.putString("desc", "升级为超级圈子费用")
            bundle.putInt("samewayId", samewayId)
            bundle.putInt("billType", 10)
            startActivityForResult(NewPayActivity::class.java, bundle, 106)
            dialog.dismiss()
        }
        // A reply can come in after finish() has been called; the dialog is not shown in that
        // case.
        if (!this.isFinishing) {
            dialog.show()
        }
    }

    /**
     * Lets the user pick the route under which to add the friend. Routes are shown in a grid with
     * the first entry selected, and confirming sends addFriendTo for mFriendId with the chosen
     * entry's ids and name.
     */
    fun selectDialog(list: List<AllTongluType>?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //设置无标题
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this, R.layout.dialog_add_tonglu, null)
        root as LinearLayout
        dialog.setContentView(root)
        flag = 0


        val btnSure = root.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = root.findViewById<View>(R.id.btn_cancel) as Button
        val gvWay = root.findViewById<View>(R.id.gv_way) as GridView

        val adapter = MyGridViewAdapter(this)
        // Selection starts at index 0, which matches the reset of flag above.
        adapter.setData(list, 0)
        gvWay.adapter = adapter
        gvWay.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //把相应位置选中状态改为true，然后刷新数据
                adapter.setSeclection(position)
                adapter.notifyDataSetChanged()
                // flag keeps the last tapped position and is reset to 0 each time the dialog
                // opens, so confirming without a tap uses index 0, the highlighted item.
                flag = position
            }
        }
        //取消
        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSure.setOnClickListener {
                val nickname = SharedPreferencesHelper.getString(this@NewTongluActivity, "nickname")
                // Reads the entry from wayList rather than from the list parameter; the caller in
                // onResume passes wayList itself, so both refer to the same list.
                val addFriendTo = AddFriendTo1(AuthManager.instance.userInfo.userId, mFriendId,
                        wayList!![flag].samewayId,
                        wayList!![flag].friendSamewayId,
                        nickname,
                        wayList!![flag].name
                )
                MainActivity2.getInstance()!!.socketManager!!.addFriendTo(addFriendTo)
            dialog.dismiss()
        }
        if (!this.isFinishing) {
            dialog.show()
        }
    }


    /**
     * Releases all four subjects by their keys so no reply handler runs against a destroyed
     * screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1113, getTongluOb)
        RxBus.getInstance().unRegister(1104, passAddOb)
        RxBus.getInstance().unRegister(1103, addWayOb)
        RxBus.getInstance().unRegister(1112, applyAddOb)
    }

    override fun setOnClickListener() {
        mTitleView.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                showDeleteDialog()
            }
        })
        mTitleView.setRight(object : TitleView.OnRightClickListener {
            override fun OnRightClick() {
                // The onResume subjects are released before going to AddFriendActivity; returning
                // here registers them again in onResume.
                if (MyApplication.getInstance()!!.isLogin) {
                    startActivity(AddFriendActivity::class.java)
                    RxBus.getInstance().unRegister(1112, applyAddOb)
                    RxBus.getInstance().unRegister(1103, addWayOb)
                } else {
                    T.showMine("请先登录~！")
                    startActivity(Intent(this@NewTongluActivity, LoginActivity::class.java))
                }
            }
        })

        mTvShare!!.setOnClickListener {
            if (MyApplication.getInstance()!!.isLogin) {
                // The share text ends in 去设置 only after a -3 reply, so this path hands RESULT_OK
                // back to the caller and closes; otherwise it asks for storage access and opens
                // the QR dialog.
                if(mTvShare!!.text.endsWith("去设置")){
                    setResult(Activity.RESULT_OK)
                    finish()
                }else{
                    getPersimmions()
                    showQrcodeDialog()
                }
            } else {
                T.showMine("请先登录~！")
                startActivity(Intent(this@NewTongluActivity, LoginActivity::class.java))
            }
        }
    }

    // 记录SD卡权限的字符串
    private var permissionInfo : String? = null
    // 请求码SDK_PERMISSION_REQUEST
    private val SDK_PERMISSION_REQUEST = 127
    /**
     * 动态获取SD卡权限
     */
    protected fun getPersimmions() {
        // Runtime permission requests exist only from Android M on; earlier versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()

            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += ("Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n")
            }

            // Requests only the permissions collected above, under code 127, which
            // onRequestPermissionsResult checks.
            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), SDK_PERMISSION_REQUEST)
            }
        }
    }

    /**
     * 添加权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        // A permission that is not granted is added to the list to be requested. It returns true
        // both when it is already granted and when a rationale should be shown.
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

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == SDK_PERMISSION_REQUEST) {
            // The map starts with the storage permission marked as granted, so it counts as denied
            // only when a result for it says so.
            val perms = HashMap<String, Int>()
            // Initial
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED

            var i = 0
            while (i < permissions.size) {
                perms[permissions[i]] = grantResults[i]
                if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED) {
                    T.showMine("禁用图片权限将导致发送图片功能无法使用")
                }
                i++
            }
        }
    }

    private lateinit var mLl: LinearLayout
    private lateinit var mDialog: Dialog
    /**
     * Builds a personal card from stored preferences: a QR code of the saved phone number when one
     * exists, the avatar by userId, the nickname and a sex icon (0 selects the girl icon). Each
     * share row hides the share buttons, captures mLl as a bitmap, recolors it through
     * BitmapUtils.changeColor and sends it.
     */
    private fun showQrcodeDialog() {
        mDialog = Dialog(this@NewTongluActivity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //设置无标题
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this@NewTongluActivity, R.layout.mine_qrcode_layout, null)

        mDialog.setContentView(root)
        val qrCode = root.findViewById<View>(R.id.qr_code) as ImageView
        val ivClose = root.findViewById<View>(R.id.iv_close) as ImageView
        val headPhoto = root.findViewById<View>(R.id.head_photo) as CircleImageView
        val qrCodeName = root.findViewById<View>(R.id.qrcode_name) as TextView
        val ivSex = root.findViewById<View>(R.id.iv_sex) as ImageView
        val rlWechat = root.findViewById<View>(R.id.rl_wechat) as RelativeLayout
        val rlQQ = root.findViewById<View>(R.id.rl_qq) as RelativeLayout
        val rlMoment = root.findViewById<View>(R.id.rl_moment) as RelativeLayout
        mLl = root.findViewById<View>(R.id.linearLayout) as LinearLayout
        val llShare = root.findViewById<View>(R.id.ll_share) as LinearLayout
        val tel = SharedPreferencesHelper.getString(this@NewTongluActivity, "tel", "")
        if (!TextUtils.isEmpty(tel)) {
            qrCode.setImageBitmap(QRCode.createQRCode(tel))
        }
        val userId = SharedPreferencesHelper.getInt(this@NewTongluActivity, "userId", 0)
        val mNickname = SharedPreferencesHelper.getString(this@NewTongluActivity, "nickname", "")
        val sex = SharedPreferencesHelper.getInt(this@NewTongluActivity, "sex", 0)
        ivSex.setImageResource(if (sex == 0) R.mipmap.sex_girl_bg else R.mipmap.sex_boy_bg)
        GlideUtils.loadSmallPic(this@NewTongluActivity, userId, headPhoto)
        qrCodeName.text = mNickname
        ivClose.setOnClickListener { mDialog.dismiss() }

        rlWechat.setOnClickListener {
            Logger.e("点击了微信分享")
            llShare.visibility = View.GONE
            // The capture is posted, so it runs as a later task after the share row has been set
            // GONE; createViewBitmap needs mLl to have a non-zero size.
            mLl.post{
                ShareUtils.shareWechatImg(BitmapUtils.changeColor(createViewBitmap(mLl)), platformActionListener)
                mDialog.dismiss()
            }
        }
        rlQQ.setOnClickListener {
            llShare.visibility = View.GONE
            mLl.post {
                // This path must match what saveBitmapForSdCard builds from "shareQrcode":
                // external storage root + "/shareQrcode.png". Nothing is shared if it cannot be written.
                if (saveBitmapForSdCard("shareQrcode", BitmapUtils.changeColor(createViewBitmap(mLl)))) {
                    ShareUtils.shareQQImgPath(Environment.getExternalStorageDirectory().toString() + "/shareQrcode.png", platformActionListener)
                } else {
                    T.showMine("禁用图片权限将导致发送图片功能无法使用")
                }
                mDialog.dismiss()
            }
        }
        rlMoment.setOnClickListener {
            llShare.visibility = View.GONE
            mLl.post {
                ShareUtils.shareMomentImg(BitmapUtils.changeColor(createViewBitmap(mLl)),platformActionListener)
                mDialog.dismiss()
            }
        }
        mDialog.show()
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; a width or height of 0 makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    fun createViewBitmap(v: View): Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)
        return bitmap
    }

    /**
     * Writes the bitmap as PNG to the external storage root plus "/" + bitName + ".png". Returns
     * false only when the output stream cannot be opened; a failed create, flush or close is
     * caught and true is still returned.
     */
    fun saveBitmapForSdCard(bitName: String, mBitmap: Bitmap): Boolean {
        val file = File(Environment.getExternalStorageDirectory().toString() + "/" + bitName + ".png")
        try {
            file.createNewFile()
        } catch (e: IOException) {
        }

        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }

        // PNG is lossless, so the quality value 100 does not change the output.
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
        return true
    }

    /**
     * Confirming only shows a toast and closes the dialog; no request is sent.
     */
    private fun showDeleteDialog() {
        val dialog = Dialog(this@NewTongluActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //设置无标题
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val root = View.inflate(this@NewTongluActivity, R.layout.dialog_delete_tonglu, null)
        root as LinearLayout
        dialog.setContentView(root)
        val btnSure = root.findViewById<View>(R.id.btn_sure) as Button
        val btnCancel = root.findViewById<View>(R.id.btn_cancel) as Button
        //取消
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnSure.setOnClickListener {
            T.showMine("点击了确实删除")
            dialog.dismiss()
        }
        dialog.show()
    }

    @SuppressLint("CheckResult")
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mListview = ViewFindUtils.find(window.decorView, R.id.listview)
        mTvShare = ViewFindUtils.find(window.decorView, R.id.tv_share)
        mTvTip = ViewFindUtils.find(window.decorView, R.id.tv_tip)
        mRlNo = ViewFindUtils.find(window.decorView, R.id.rl_no)
        // 设置下拉更新上拉加载
        mListview!!.setPullLoadEnabled(true)
        StringUtils.showLastPullTime("newTonglulist", mListview)
        mListview!!.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                StringUtils.showLastPullTime("newTonglulist", mListview)
                page = 0
                if(samewayId == 0){
                    MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(GetTonglu(mUserId, 0, page, 10))
                }else{
                    MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(GetNewTonglu(mUserId, samewayId, 0, page, 10))
                }
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // page is advanced before the request is built, so the replies for pages 1, 2 and
                // so on are appended by result().
                page++
                if(samewayId == 0){
                    MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(GetTonglu(mUserId, 0, page, 10))
                }else{
                    MainActivity2.getInstance()!!.socketManager!!.getNewTonglu(GetNewTonglu(mUserId, samewayId, 0, page, 10))
                }
            }
        })
        mListview!!.refreshableView.onItemClickListener = AdapterView.OnItemClickListener { p0, view, position, id ->
            val intent = Intent(this@NewTongluActivity, FriendInfoActivity::class.java)
            intent.putExtra("friendId", mTongluData[position].friendId)
            intent.putExtra("startTime", mTongluData[position].startTime)
            intent.putExtra("fromWhere", mTongluData[position].fromWhere)
            intent.putExtra("toWhere", mTongluData[position].toWhere)
            intent.putExtra("sameWayPercent", mTongluData[position].sameWayPercent)
            // The route name is passed with 同路 removed; for example, 上班同路 becomes 上班.
            intent.putExtra("mWaytype", mTongluData[position].samewayName.replace("同路",""))
            // Request code 10 is handled in onActivityResult, which reloads from page 0 on
            // RESULT_OK.
            startActivityForResult(intent, 10)
            RxBus.getInstance().unRegister(1112, applyAddOb)
            RxBus.getInstance().unRegister(1103, addWayOb)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && requestCode == 10){
            page = 0
            getNewTongLu()
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_tonglu_new
    }

    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    /**
     * Logs the outcome of the QR image shares started in showQrcodeDialog.
     */
    internal var platformActionListener: PlatformActionListener = object: PlatformActionListener {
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
     * Configures a OnekeyShare panel with title, text, image, link and site fields and empty
     * callbacks, then shows it.
     */
    private fun showShare() {
        val oks = OnekeyShare()
        oks.setTitle(getString(R.string.share))
        oks.setTitleUrl("http://www.app-share.example/wshare.html")
        oks.setText("共享打车，新一代的拼车应用。可以线上约车也可以路边拦车，车辆类型不限，包括出租车、快车、专车、顺风车、共享汽车等")
        oks.setImageUrl("http://www.images.example/taxiplus.png")
        oks.setUrl("http://www.app-share.example/wshare.html")
        oks.setSite(getString(R.string.app_name))
        oks.setSiteUrl("http://www.app-share.example/wshare.html")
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

    /**
     * Re-creates the 1112 and 1103 subjects on every resume. The isInitialized checks skip the
     * release on the first resume, and on later resumes the previous pair is released before a new
     * one is registered.
     */
    override fun onResume() {
        super.onResume()
        if (::applyAddOb.isInitialized) RxBus.getInstance().unRegister(1112, applyAddOb)
        if (::addWayOb.isInitialized) RxBus.getInstance().unRegister(1103, addWayOb)
        applyAddOb = RxBus.getInstance().register(1112)
        addWayOb = RxBus.getInstance().register(1103)
        applyAddOb.subscribe {
            // Key 1112 delivers JSON. On code 0 it is parsed again as ContentAllTonglu, its routes
            // are stored in wayList and, if there are any, offered in selectDialog; any other code
            // shows the reply's content as a toast.
            val vo = GsonHelper.fromJson(it as String, ContentVo::class.java)
            runOnUiThread {
                if (vo.code == 0) {
                    val tonglu = GsonHelper.fromJson(it, ContentAllTonglu::class.java)
                    wayList = tonglu.content
                    if (!wayList!!.isEmpty()) {
                        selectDialog(wayList)
                    }
                } else {
                    showToast("${vo.content}")
                }
            }
        }
        addWayOb.subscribe {
            // Key 1103 delivers a ContentVo. Code 0 posts PaySuccessEvent 9 and reloads from page
            // 0, and any other code opens the upgrade dialog.
            val vo = it as ContentVo
            runOnUiThread {
                if (vo.code == 0) {
                    RxBus1.get().post(PaySuccessEvent(9))
                    T.showMine("申请添加同路好友成功")
                    page = 0
                    getNewTongLu()
                } else {
                    showSelectDialog()
                }
            }
        }
    }
}
