/*
 * Shows and edits the signed-in user's profile: name, phone, sex, marital status, age, company,
 * job, signature, tags and avatar. initWidget fills the views from AuthManager's user, registers
 * RxBus streams by integer code and subscribes a consumer to each, then sends city and tag
 * requests over MainActivity2's socketManager. Sex, marital status and age are picked in dialogs
 * and sent over the socket, while text fields are edited in child activities whose results come
 * back through onActivityResult. The avatar goes from camera or gallery to a crop intent, then
 * compression, then an upload on a worker thread, and mHandler redraws it on the main thread.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.StringSignature
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.CusLoanUtils
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.FileImageUpload
import com.lorsalin.takingtaxi.utils.GlideCircleTransform
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.ImageUtil
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.lorsalin.takingtaxi.view.CircleImageView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.dialog.ActionSheetDialog
import com.lorsalin.takingtaxi.view.dialog.NumPicker
import com.lorsalin.takingtaxi.view.dialog.OnOperItemClickL
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayout
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayoutAdapter
import com.lorsalin.takingtaxi.vo.ChangeAge
import com.lorsalin.takingtaxi.vo.ChangeMarital
import com.lorsalin.takingtaxi.vo.ChangeSex
import com.lorsalin.takingtaxi.vo.Impression
import com.lorsalin.takingtaxi.vo.LookFlag
import com.lorsalin.takingtaxi.vo.UpdateCity
import com.lorsalin.takingtaxi.vo.User
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 个人资料
 */

class UserInfoActivity : BaseActivity(), OnClickListener {
    /**
     * Copied from AuthManager in initWidget and then dereferenced with !! everywhere, so it must
     * be non-null by the end of that call.
     */
    private var userInfo: User? = null
    private var mIvHead: CircleImageView? = null
    private var mTvNickname: TextView? = null
    private var mTvTel: TextView? = null
    private var mTvName: TextView? = null
    var mTvCity: TextView? = null
    var mTvSex: TextView? = null
    var mTvEmotion: TextView? = null
    var mTvAge: TextView? = null
    private var mTvCompany: TextView? = null
    private var mTvJob: TextView? = null
    private var mTvSignature: TextView? = null
    var mTvEdit: TextView? = null
    private var mTitleView: TitleView? = null
    var mFlFlag: FlowLayout? = null
    var num: Int = 0
    /**
     * Set to 1 when a PaySuccessEvent of type 8 reloads the avatar.
     */
    var type: Int = 0
    /**
     * Sent to the payment screen as "flag_id" by toPay, together with flagName.
     */
    var flagPosition: Int = 0
    var thisPosition: Int = 0
    /**
     * Flipped by the tv_edit button, which then calls notifyDataSetChanged on flowLayoutAdapter so
     * the tags are redrawn.
     */
    var isEdit = false
    /**
     * Created empty in initWidget; reading it before then throws, because it is lateinit.
     */
    lateinit var list: ArrayList<Impression>
    var flowLayoutAdapter: FlowLayoutAdapter<Impression>? = null
    var impression: ArrayList<Impression>? = null
    lateinit var context: Context
    /**
     * These six streams are obtained in register() under integer codes and released in onDestroy
     * under the same codes. Being lateinit, they must not be read before register() has run.
     */
    private lateinit var changeMaritalOb: Observable<Any>
    private lateinit var changeSexOb: Observable<Any>
    private lateinit var changeAgeOb: Observable<Any>
    private lateinit var deleteFlagOb: Observable<Any>
    private lateinit var updateCityOb: Observable<Any>
    private lateinit var lookFlag: Observable<Any>
    private var sendEmailCodeOb: Observable<Any>? = null
    /**
     * 0 means not set and 1 means married, matching the two rows offered in setEmotion.
     */
    var maritalStatus: Int = 0
    /**
     * 1 is male and 0 is female, as sent by setSex.
     */
    var sex: Int = 0
    private var mNumberPicker: NumPicker? = null
    /**
     * Copied from userInfo in initWidget and used for every socket request, the avatar URL and the
     * cropped file name.
     */
    private var userId: Int = 0
    /**
     * Computed once per activity instance; from Android 7 a camera shot becomes the path of the
     * MediaStore row it is written to.
     */
    private var imgPaths = (Environment.getExternalStorageDirectory().toString() + "/dache/"
            + System.currentTimeMillis().toString() + ".png")
    /**
     * Request code for the camera capture started in selectPicFromCamera.
     */
    val REQUEST_CODE_CAMERA = 259
    /**
     * Request code for the gallery pick started through ImageUtil.selectPicFromLocal.
     */
    val REQUEST_CODE_GALLERY = 260
    /**
     * Holds the last path returned by CusLoanUtils.compressionHead; this is the file that gets
     * uploaded.
     */
    private var compressLocalPath: String? = null
    private val img_name = "headimgs"
    /**
     * Holds the upload item only while uploadType is 1.
     */
    private var uploadIv: CusloanUploadImageItem? = null
    private val IMAGE_UNSPECIFIED = "image/*"
    /**
     * Request code of the branch that reads an inline "data" bitmap from the crop result and
     * writes it to the user's head file.
     */
    private val PHOTORESOULT = 30
    /**
     * Request code used by startPhotoZoom; when its result arrives, the file at generateImgePath
     * is compressed.
     */
    private val REQ_ZOOM_PHOTO = 10003
    private var uploadType: Int = 0
    /**
     * Set in compression to the uncropped-compression input path, and loaded by mHandler after a
     * successful upload. Reading it before compression has run throws, because it is lateinit.
     */
    private lateinit var imgPath: String
    /**
     * Set true when an upload starts and false after either outcome; it is written from the upload
     * thread.
     */
    private var isUploading = false
    private var permissionInfo: String? = null

    /**
     * Ends with a slash, so generateImgePath can append the file name directly; for userId 42 the
     * result is "<external storage>/dache/42.png".
     */
    var SDPATH_HEAD = (Environment.getExternalStorageDirectory().toString() + "/dache/")
    /**
     * The age picked last, stored before the server answers.
     */
    var age: String = "90后"
    /**
     * NumPicker's confirmed index selects one of these six labels; index 4 gives "90后".
     */
    internal var interval = arrayOf("50后", "60后", "70后", "80后", "90后", "00后")
    /**
     * Used in the payment description, e.g. "删除“无”标签" while it still has its default value.
     */
    var flagName: String? = "无"

    /**
     * Built during construction on the main thread, so the no-argument Handler is bound to the
     * main looper, and messages sent from the upload thread are handled there. Message 1 closes
     * the progress dialog and loads imgPath as a circle. The saved "sex" preference picks the
     * fallback image: 0 gives the girl image and any other value gives the boy image.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                Logger.e("头像地址2 = " + HeadImageUrl.getUrl(userId))
                closeProgressDialog()
                if (SharedPreferencesHelper.getInt(this@UserInfoActivity, "sex") == 0) {
                    Glide.with(this@UserInfoActivity)
                            .load(imgPath)
                            .transform(GlideCircleTransform(this@UserInfoActivity, 2, resources.getColor(R.color.main_d3)))
                            .error(R.mipmap.fun_girl_bg)
                            .into(mIvHead)
                } else {
                    Glide.with(this@UserInfoActivity)
                            .load(imgPath)
                            .transform(GlideCircleTransform(this@UserInfoActivity, 2, resources.getColor(R.color.main_d3)))
                            .error(R.mipmap.fun_boy_bg)
                            .into(mIvHead)
                }
            }
            super.handleMessage(msg)
        }
    }


    /**
     * Views are dereferenced with !! here, so findViewsById must have run first. register() must
     * precede result(), which subscribes to the lateinit streams that register() assigns.
     */
    override fun initWidget() {
        super.initWidget()

        context = this@UserInfoActivity
        list = ArrayList()
        mTitleView!!.setTitle("个人信息")
        mTitleView!!.setRightImg(R.mipmap.set_bg)
        register()
        // The assignment runs even when AuthManager holds no user; in that case the !! on the next
        // line throws.
        AuthManager.instance.userInfo.let { userInfo = it }

        userId = userInfo!!.userId

        setUserInfo()
        result()
        // Asks the server to record the city MainActivity2 currently holds; the answer arrives on
        // stream 1039. MainActivity2's instance must exist, or the !! throws.
        val mUpdateCity = UpdateCity(userId, MainActivity2.getInstance()!!.mCity)
        MainActivity2.getInstance()!!.socketManager.updateCity(mUpdateCity)

        // Requests the user's tags; the reply is delivered on stream 1117 to FlagConsumer.
        val mLookFlag = LookFlag(userId)
        MainActivity2.getInstance()!!.socketManager.lookFlag(mLookFlag)

        mNumberPicker = NumPicker(this@UserInfoActivity)
        // With no stored age, the picker starts at index 4, which is "90后" in interval.
        if (TextUtils.isEmpty(userInfo!!.age)) {
            mNumberPicker!!.selecNum(4)
        }
        mNumberPicker!!.setOnCancelListener(object : NumPicker.OnCancelClickListener {
            override fun onClick() {
                mNumberPicker!!.dismiss()
            }
        })
        mNumberPicker!!.setOnComfirmListener(object : NumPicker.onComfirmClickListener {
            override fun onClick(num: Int) {
                // Only the local age and the socket request change here; mTvAge is left untouched.
                age = interval[num]
                val mAge = ChangeAge(userId, interval[num])
                MainActivity2.getInstance()!!.socketManager.changeAge(mAge)
                mNumberPicker!!.dismiss()
            }
        })
    }


    /**
     * Codes 1040, 1009, 1035, 1038, 1039 and 1117 must match both the unRegister calls in
     * onDestroy and the codes the socket layer posts under. The payment subscription is kept in
     * mCompositeDisposable and is not among the unRegister calls.
     */
    private fun register() {
        changeMaritalOb = RxBus.getInstance().register(1040)
        changeSexOb = RxBus.getInstance().register(1009)
        changeAgeOb = RxBus.getInstance().register(1035)
        deleteFlagOb = RxBus.getInstance().register(1038)
        updateCityOb = RxBus.getInstance().register(1039)
        lookFlag = RxBus.getInstance().register(1117)

        val payResult = RxBus1.get().toFlowable(PaySuccessEvent::class.java)
                .subscribe(object : Consumer<PaySuccessEvent> {
                    override fun accept(event: PaySuccessEvent) {
                        // Type 1 follows a paid tag deletion, so the tags are requested again.
                        // Type 8 reloads the avatar, and a signature built from the current time
                        // gives Glide a new cache key so the old image is not reused.
                        if (event.type == 1) {
                            val mLookFlag = LookFlag(userId)
                            MainActivity2.getInstance()!!.socketManager.lookFlag(mLookFlag)
                        } else if (event.type == 8) {
                            val stringSignature = StringSignature(System.currentTimeMillis().toString())

                            Glide.with(this@UserInfoActivity)
                                    .load(HeadImageUrl.getUrl(userId))
                                    .signature(stringSignature)
                                    .error(R.mipmap.new_defaut_head_bg)
                                    .transform(GlideCircleTransform(this@UserInfoActivity, 2, context.resources.getColor(R.color.main_d3)))
                                    .error(R.mipmap.new_defaut_head_bg).into(mIvHead)
                            type = 1
                        }
                    }
                })
        mCompositeDisposable!!.add(payResult)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each unRegister passes the same Observable instance that register() received for that
        // code.
        RxBus.getInstance().unRegister(1040, changeMaritalOb)
        RxBus.getInstance().unRegister(1009, changeSexOb)
        RxBus.getInstance().unRegister(1035, changeAgeOb)
        RxBus.getInstance().unRegister(1038, deleteFlagOb)
        RxBus.getInstance().unRegister(1039, updateCityOb)
        RxBus.getInstance().unRegister(1117, lookFlag)
    }

    /**
     * The Disposable returned by each subscribe call is not kept; each consumer receives this
     * activity.
     */
    private fun result() {
        changeSexOb.subscribe(SexConsumer<Any>(this))
        changeMaritalOb.subscribe(MaritalStatusConsumer<Any>(this))
        changeAgeOb.subscribe(AgeConsumer<Any>(this))
        deleteFlagOb.subscribe(FlowRemoveConsumer<Any>(this))
        updateCityOb.subscribe(CityConsumer<Any>(this))
        lookFlag.subscribe(FlagConsumer<Any>(this))
    }


    override fun getRootLayoutId(): Int {
        return R.layout.activity_user_info
    }

    /**
     * An empty nickname falls back to the phone number in both name views. Sex 1 shows 男 and any
     * other value 女; maritalStatus 1 shows 已婚 and any other value 未设置. Empty age, company or job
     * show 未设置, and an empty signature shows a default sentence.
     */
    private fun setUserInfo() {
        mTvNickname!!.text = if (TextUtils.isEmpty(userInfo!!.nickName)) userInfo!!.tel else userInfo!!.nickName
        userInfo!!.sex
        mTvTel!!.text = userInfo!!.tel
        mTvName!!.text = if (TextUtils.isEmpty(userInfo!!.nickName)) userInfo!!.tel else userInfo!!.nickName
        mTvSex!!.text = if (1 == userInfo!!.sex) "男" else "女"
        mTvEmotion!!.text = if (1 == userInfo!!.maritalStatus) "已婚" else "未设置"
        mTvAge!!.text = if (TextUtils.isEmpty(userInfo!!.age)) "未设置" else userInfo!!.age
        mTvCompany!!.text = if (TextUtils.isEmpty(userInfo!!.company)) "未设置" else userInfo!!.company
        mTvJob!!.text = if (TextUtils.isEmpty(userInfo!!.job)) "未设置" else userInfo!!.job
        mTvSignature!!.text = if (TextUtils.isEmpty(userInfo!!.signature)) "这家伙很懒什么也没留下" else userInfo!!.signature
    }

    /**
     * A title-less dialog with a transparent background that dims the window behind it. Confirming
     * calls toPay before dismissing; cancel is handled by ShowSelectDialogClickListener.
     */
    fun showPayFlagDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this, R.layout.dialog_to_pay_flag, null)
        val layout = view as LinearLayout
        dialog.setContentView(layout)
        val btn_sure = layout.findViewById<Button>(R.id.btn_sure)
        val btn_cancel = layout.findViewById<Button>(R.id.btn_cancel)
        btn_cancel.setOnClickListener(ShowSelectDialogClickListener(dialog))

        btn_sure.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                toPay()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Opens NewPayActivity with a fixed price "30.00" and billType 7 under request 106.
     * onActivityResult answers 106 by requesting the tags again, whatever the result code or data.
     */
    private fun toPay() {
        val mBundle = Bundle()
        mBundle.putString("nowPrice", "30.00")
        mBundle.putString("desc", "删除“" + flagName + "”标签")
        mBundle.putInt("flag_id", flagPosition)
        mBundle.putInt("billType", 7)
        startActivityForResult(NewPayActivity::class.java, mBundle, 106)
    }

    /**
     * The avatar opens MyHeadActivity under 119, for which onActivityResult has no branch; the
     * avatar is redrawn in onResume instead. Codes 102–105 map to nickname, company, job and
     * signature in onActivityResult.
     */
    override fun setOnClickListener() {
        mIvHead!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putString("head", "")
                bundle.putInt("from", 1)
                startActivityForResult(MyHeadActivity::class.java, bundle, 119)
            }
        })
        findViewById<View>(R.id.rl_name).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                startActivityForResult(ChangeNickNameActivity::class.java, Bundle(), 102)
            }
        })
        findViewById<View>(R.id.rl_sex).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                setSex()
            }
        })
        findViewById<View>(R.id.rl_emotion).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                setEmotion()
            }
        })
        findViewById<View>(R.id.rl_age).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                mNumberPicker!!.show()
            }
        })
        findViewById<View>(R.id.rl_company).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                startActivityForResult(ChangeCompanyActivity::class.java, Bundle(), 103)
            }
        })
        findViewById<View>(R.id.rl_job).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                startActivityForResult(ChangeJobActivity::class.java, Bundle(), 104)
            }
        })
        mTvSignature!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                startActivityForResult(ChangeSignatureActivity::class.java, Bundle(), 105)
            }
        })
        mTitleView!!.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                startActivity(SettingActivity::class.java)
            }
        })


        // The label reads 完成 while editing and 编辑 otherwise, set from the value before the flip.
        mTvEdit!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                if (isEdit) {
                    mTvEdit!!.setText("编辑")
                } else {
                    mTvEdit!!.setText("完成")
                }
                isEdit = !isEdit
                flowLayoutAdapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * 获取权限集合
     */
    protected fun getPersimmions() {
        // Runtime permissions exist only from Android 6.0. Code 128 is the one
        // onRequestPermissionsResult accepts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            //如果权限没有被授予，进行授权申请

            if (addPermission(permissions, Manifest.permission.CAMERA)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }


            // requestPermissions is skipped when nothing was added, since addPermission only adds
            // a permission that is missing.
            if (permissions.size > 0) {
                val perArray = permissions.toTypedArray()
                requestPermissions(perArray, 128)

            }
        }
    }


    /**
     * 如果权限没有授予，就添加权限申请列表
     *
     * @param permissionsList
     * @param permission
     * @return
     */
    @TargetApi(23)
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        //6.0才用动态权限
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            //拒绝授予权限
            if (shouldShowRequestPermissionRationale(permission)) {
                // Every missing permission is added to the list; true here only marks that a
                // rationale is due, and granted permissions also return true.
                permissionsList.add(permission)
                return true
            } else {
                permissionsList.add(permission)
                return false
            }
        } else {
            return true
        }
    }

    /**
     * 授权回调
     *
     * @param requestCode requestPermissions(permissions, PersimmionsRequestCode)的code
     * @param permissions requestPermissions(@NotNull String[] permissions, int requestCode)中参数permissions数组，Manifest.permission.***
     * @param grantResults 根据permissions排列的响应结果数组
     */
    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //我们刚才设置的请求码
        if (requestCode != 128) {
            return
        }
        // Both permissions start as granted, and the loop overwrites only those actually
        // requested. So a permission already held, and therefore not requested, never triggers a
        // warning. Example: if only CAMERA was requested and denied, only the camera message is
        // shown.
        val perms = HashMap<String, Int>()
        perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED // 拍照
        perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED // 选择图片
        for (i in permissions.indices) {
            perms[permissions[i]] = grantResults[i]
        }
        if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED) {
            T.showMine("禁用图片权限将导致发送图片功能无法使用！")
        }
        if (perms[Manifest.permission.CAMERA] != PackageManager.PERMISSION_GRANTED) {
            T.showMine("禁用相机权限将导致拍照功能无法使用！")
        }

    }

    /**
     * Looks views up from the window's decor view; each cast throws if an id is missing or has
     * another type.
     */
    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView

        val root = window.decorView
        mIvHead = ViewFindUtils.find(root, R.id.iv_head) as CircleImageView
        mTvNickname = ViewFindUtils.find(root, R.id.tv_nickname) as TextView
        mTvTel = ViewFindUtils.find(root, R.id.tv_tel) as TextView
        mTvName = ViewFindUtils.find(root, R.id.tv_name) as TextView
        mTvCity = ViewFindUtils.find(root, R.id.tv_city) as TextView
        mTvSex = ViewFindUtils.find(root, R.id.tv_sex) as TextView
        mTvAge = ViewFindUtils.find(root, R.id.tv_age) as TextView
        mTvEmotion = ViewFindUtils.find(root, R.id.tv_emotion) as TextView
        mTvCompany = ViewFindUtils.find(root, R.id.tv_company) as TextView
        mTvJob = ViewFindUtils.find(root, R.id.tv_job) as TextView
        mTvSignature = ViewFindUtils.find(root, R.id.tv_signature) as TextView
        mFlFlag = ViewFindUtils.find(root, R.id.fl_flag) as FlowLayout
        mTvEdit = ViewFindUtils.find(root, R.id.tv_edit) as TextView

    }


    /**
     * Row 0 starts a camera capture and row 1 a gallery pick under REQUEST_CODE_GALLERY. The sheet
     * is dismissed after either choice.
     */
    private fun setHeadPic() {
        val items = arrayOf("拍照", "从手机相册处选择")
        val dialog = ActionSheetDialog(this@UserInfoActivity, items, null)
        dialog.isTitleShow(false).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> selectPicFromCamera()
                    1 -> ImageUtil.selectPicFromLocal(this@UserInfoActivity, REQUEST_CODE_GALLERY)
                }

                dialog.dismiss()
            }
        })
    }

    /**
     * Only the request is sent; mTvSex is not changed here.
     */
    private fun setSex() {
        val items = arrayOf("男", "女")
        val dialog = ActionSheetDialog(this@UserInfoActivity, items, null)
        dialog.isTitleShow(false).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        sex = 1
                        val mSex = ChangeSex(userId, sex)
                        MainActivity2.getInstance()!!.socketManager.changeSex(mSex)
                    }
                    1 -> {
                        sex = 0
                        val mSex = ChangeSex(userId, sex)
                        MainActivity2.getInstance()!!.socketManager.changeSex(mSex)
                    }
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Unlike setSex, the label changes at once, before the server answers.
     */
    private fun setEmotion() {
        val items = arrayOf("未设置", "已婚")
        val dialog = ActionSheetDialog(this@UserInfoActivity, items, null)
        dialog.isTitleShow(false).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        maritalStatus = 0
                        val mMarital = ChangeMarital(userId, maritalStatus)
                        MainActivity2.getInstance()!!.socketManager.changeMarital(mMarital)
                        mTvEmotion!!.text = "未设置"
                    }
                    1 -> {
                        maritalStatus = 1
                        mTvEmotion!!.text = "已婚"
                        val mMarital = ChangeMarital(userId, maritalStatus)
                        MainActivity2.getInstance()!!.socketManager.changeMarital(mMarital)
                    }
                }
                dialog.dismiss()
            }
        })
    }


    /**
     * 从照相机获取
     */
    fun selectPicFromCamera() {
        // Before Android 7 the camera gets a file URI. From 7 on, a MediaStore row named after the
        // file is inserted, and its DATA path is read back into imgPaths, so the camera branch of
        // onActivityResult crops the file the camera really wrote. The use block closes the
        // cursor.
        val file = File(imgPaths)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        var imageUri: Uri? = null//图片的路径
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(file)
        } else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            imageUri = application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            imgPaths = contentResolver.query(imageUri!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }


    /**
     * Codes 102–105 need data to update a text view, 106 refreshes the tags, and the image codes
     * continue the avatar pipeline.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.e("123")
        Logger.e("data = " + data)
        if (requestCode == 102) {//昵称
            if (data == null) {
                return
            }
            val nickName = data.getStringExtra("nickname")
            mTvName!!.text = nickName
            mTvNickname!!.text = nickName
        } else if (requestCode == 103) {//公司
            if (data == null) {
                return
            }
            val company = data.getStringExtra("company")
            mTvCompany!!.text = company
        } else if (requestCode == 104) {//职位
            if (data == null) {
                return
            }
            val job = data.getStringExtra("job")
            mTvJob!!.text = job
        } else if (requestCode == 105) {//签名
            if (data == null) {
                return
            }
            val signatrue = data.getStringExtra("signature")
            mTvSignature!!.text = signatrue
        } else if (requestCode == 106) {//标签
            val mLookFlag = LookFlag(userId)
            MainActivity2.getInstance()!!.socketManager.lookFlag(mLookFlag)
        } else if (requestCode == REQUEST_CODE_GALLERY)//从相册获取图片
        {
            if (data == null) {
                closeProgressDialog()
                return
            }
            val selectedImage = data.data
            val filePathColumns = arrayOf(MediaStore.Images.Media.DATA)
            // A null cursor or a missing column gives -1, and the path is then null, so the method
            // stops after closing the progress dialog.
            val c = managedQuery(selectedImage, filePathColumns, null, null, null)
            val columnIndex = c?.getColumnIndex(filePathColumns[0]) ?: -1
            val picPath = if (columnIndex >= 0 && c.moveToFirst()) c.getString(columnIndex) else null
            if (picPath == null) {
                closeProgressDialog()
                return
            }
            // The crop output always goes to the same per-user file from generateImgePath.
            startPhotoZoom(File(picPath), File(generateImgePath()))

        } else if (requestCode == REQUEST_CODE_CAMERA) {//拍照获取图片
            Logger.e("456")
            // A cancelled capture is ignored, so nothing is cropped.
            if (resultCode == Activity.RESULT_OK) {
                Logger.e("拍照返回路径 = " + imgPaths)
                startPhotoZoom(File(imgPaths), File(generateImgePath()))
            }
        } else if (requestCode == PHOTORESOULT)//裁剪结果
        {
            Logger.e("数据回来了 = " + data?.getExtras())
            if (data != null) {
                val extras = data.getExtras()
                if (extras != null) {
                    val photo = extras.getParcelable<Bitmap>("data")
                    val sdf = SimpleDateFormat("MMddhhmmss")
                    val date = Date()
                    // Named after userId, so a new avatar overwrites the previous file; it is
                    // deleted and recreated first.
                    var filename = userId.toString() + ".png"
                    val f = File(SDPATH_HEAD, filename)
                    if (f.exists()) {
                        f.delete()
                    }
                    try {
                        f.createNewFile()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }


                    try {
                        if (photo == null) {
                            T.showMine("获取相片失败，请重试")
                            return
                        }
                        // Written at quality 100 and then passed through compression, which also
                        // uploads it.
                        photo!!.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(f))
                        compression(f.absolutePath)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                }
            }
        } else if (requestCode == REQ_ZOOM_PHOTO) {
            // The crop writes to the EXTRA_OUTPUT file set in startPhotoZoom, so compression reads
            // that same generated path.
            if (data != null) {
                compression(generateImgePath())
            }
        }
    }

    /**
     * Gives one fixed path per user, e.g. "<external storage>/dache/42.png" for userId 42.
     */
    private fun generateImgePath(): String {
        return SDPATH_HEAD + userId.toString() + ".png"
    }

    /**
     * 打开截图界面
     *
     * @param inputFile
     */
    fun startPhotoZoom(inputFile: File, outputFile: File) {

        // The crop app needs the output directory to exist before writing.
        if (!outputFile.parentFile.exists()) {
            outputFile.parentFile.mkdirs()
        }
        val intent = Intent("com.android.camera.action.CROP")

        // From Android 7 the input is handed over as a content URI from getImageContentUri, which
        // is null when the file is unknown and absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getImageContentUri(this.context, inputFile), "image/*")
        } else {
            intent.setDataAndType(Uri.fromFile(inputFile), "image/*")
        }
        // Asks for a square 150×150 crop. With return-data false, the image goes to the
        // EXTRA_OUTPUT file instead of coming back in the result intent.
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 150)
        intent.putExtra("outputY", 150)
        intent.putExtra("return-data", false)//true:不返回uri，false：返回uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile))
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, REQ_ZOOM_PHOTO)
    }

    /**
     * A null path or a null result from compressionHead ends here with no upload. imgPath keeps
     * the uncompressed input, which mHandler later displays.
     */
    fun compression(path: String?) {
        Logger.e("path = " + path)
        if (path != null) {
            imgPath = path
            val compressionPath = CusLoanUtils.compressionHead(this, path)
            if (compressionPath != null) {
                compressLocalPath = compressionPath
                Logger.e("compressLocalPath = " + compressLocalPath)
                val imageBean = CusloanUploadImageItem()
                // The item carries compressionPath; a null compressionPath skips the upload
                // entirely.
                imageBean.filePath = compressionPath
                if (uploadType == 1) {
                    uploadIv = imageBean
                }
                loadPicture(imageBean)
            }
        }
    }

    /**
     * 上传图片
     *
     * @param imageItem
     */
    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        //上传图片
        isUploading = true

        val f = File(imageItem.filePath)
        Logger.e("上传文件名 = " + f.name)

        Thread(object : Runnable {
            override fun run() {
                val result = FileImageUpload.uploadFile(f, "http://" + Constants.HOST + "/modifyicon")
                if ("1" == result) {
                    Logger.e("上传成功~！")
                    isUploading = false
                    Logger.e("头像地址1 = " + HeadImageUrl.getUrl(userId))
                    //发送消息回主线程刷新
                    val msg = Message()
                    msg.what = 1
                    mHandler.sendMessage(msg)
                } else {
                    Logger.e("上传失败~！")
                    isUploading = false
                }
            }
        }).start()
    }


    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ",

                arrayOf(filePath), null)

        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                return null
            }
        }
    }

    /**
     * When the "headPic" preference is "1", the avatar is loaded bypassing both Glide caches, and
     * the caches are then cleared. Otherwise a placeholder shows while loading, with disk caching
     * off.
     */
    override fun onResume() {
        super.onResume()
        if (TextUtils.equals(SharedPreferencesHelper.getString(context, "headPic"), "1")) {
            System.currentTimeMillis().toString()

            Glide.with(this)
                    .load(HeadImageUrl.getUrl(userId))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.mipmap.new_defaut_head_bg)
                    .transform(GlideCircleTransform(context, 2, context.resources.getColor(R.color.main_d3)))
                    .error(R.mipmap.new_defaut_head_bg)
                    .into(mIvHead)
            clearImageDiskCache(context)
        } else {
            Glide.with(this)
                    .load(HeadImageUrl.getUrl(userId))
                    .placeholder(R.mipmap.new_defaut_head_bg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)//本地不缓存
                    .error(R.mipmap.new_defaut_head_bg)
                    .transform(GlideCircleTransform(context, 2, context.resources.getColor(R.color.main_d3)))
                    .error(R.mipmap.new_defaut_head_bg)
                    .into(mIvHead)

        }

    }

    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it. The memory clear is
     * posted to the UI thread, and the disk clear runs on a new thread when called from the main
     * thread.
     */
    fun clearImageDiskCache(context: Context) {
        runOnUiThread(ClearMemoryCacheTask(context))
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {//如果是在主线程
                Thread(ClearDiskCacheRunnable()).start()
            } else {//如果是在子线程
                Glide.get(context).clearDiskCache()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs Glide's clearMemory for the given context; posted through runOnUiThread.
     */
    private inner class ClearMemoryCacheTask internal constructor(private val context: Context) : Runnable {
        override fun run() {
            Glide.get(context).clearMemory()
        }

    }

    /**
     * Runs Glide's clearDiskCache; started on its own thread when the caller is on the main
     * thread.
     */
    private inner class ClearDiskCacheRunnable : Runnable {
        override fun run() {
            Glide.get(this@UserInfoActivity).clearDiskCache()
        }
    }

    /**
     * Required because the class implements OnClickListener; each view gets its own listener
     * object in setOnClickListener.
     */
    override fun onClick(v: View) {
    }
}
