/*
 * Shows the signed-in user's profile from shared preferences and lets the user change sex, email,
 * nickname, signature and avatar, or verify the email. Field edits open separate activities
 * through startActivityForResult with request codes 100 to 104. onActivityResult then writes the
 * returned values into the views and, for sex and email verification, into preferences. The avatar
 * flow runs popup, camera or gallery, system crop into SDPATH_HEAD plus userId.png, compression,
 * then an upload on a worker thread. A Handler message brings control back to the main thread to
 * redraw the photo. Email verification sends a code over the socket and waits for the reply on
 * RxBus key 1003, which is registered in initWidget and unregistered in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.CusLoanUtils
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.FileImageUpload
import com.lorsalin.takingtaxi.utils.GlideCircleTransform
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.ImageUtil
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.view.TitleView
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * initWidget reads mTitleView and setResult writes nearly every view field, so findViewsById has
 * to have filled the lateinit views before initWidget runs.
 */
class MeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initWidget; startPhotoZoom passes it to getImageContentUri on Android 7 and
     * later, so a crop started before initWidget would throw on the uninitialized property.
     */
    private lateinit var context: Context

    private lateinit var mTitleView: TitleView
    private lateinit var mViewNickName: TextView
    private lateinit var mViewSex: TextView
    private lateinit var mViewTel: TextView
    private lateinit var mViewEmail: TextView
    private lateinit var mViewSignature: TextView
    private lateinit var mTvVerifyEmail: TextView
    private lateinit var mUpvoteNumberText: TextView
    private lateinit var mIvEmailGrade : ImageView
    private lateinit var mViewPhoto: ImageView
    private lateinit var mLayoutSex: RelativeLayout
    private lateinit var mLayoutEmail: RelativeLayout
    private lateinit var mLayoutQrcode: RelativeLayout
    /**
     * tel and mEmail are loaded in setResult and sent with the verification request; mEmail is
     * also replaced when the email editor returns a different address, which is how that branch
     * decides to mark the email as unverified again.
     */
    private lateinit var tel : String
    private lateinit var mEmail : String

    /**
     * popView and popup are rebuilt on every avatar tap by initPop; selectPicFromCamera dismisses
     * popup first, so it can only be called after initPop has run at least once.
     */
    private lateinit var popView: View
    private lateinit var popup: PopupWindow

    val REQUEST_CODE_CAMERA = 259     // 请求 CODE 拍照
    val REQUEST_CODE_GALLERY = 260    // 请求 CODE 相册

    /**
     * register() must assign this before result() subscribes, and onDestroy unregisters this same
     * instance under the same key.
     */
    private lateinit var sendEmailCodeOb : Observable<Any>

    private var uploadIv: CusloanUploadImageItem? = null

    private lateinit var compressLocalPath: String

    /**
     * Loaded from preferences in setResult and 0 until then; it names the cropped avatar file and
     * the remote avatar URL.
     */
    private var userId: Int = 0

    private val img_name: String = "headimgs" //保存的临时头像文件名

    /**
     * Capture target for the camera; before Android 7 the same timestamped path is reused for
     * every capture made while the activity lives, so a new photo overwrites the previous one.
     */
    private var imgPaths: String = Environment.getExternalStorageDirectory().toString() + "/dache/" +
            (System.currentTimeMillis()).toString() + ".png"

    private val IMAGE_UNSPECIFIED = "image/*" //设置类型
    private val PHOTORESOULT = 30 //传入值
    /**
     * Request code for the file-to-file crop started by startPhotoZoom(File, File); its image is
     * read back from generateImgePath, not from the returned intent.
     */
    private val REQ_ZOOM_PHOTO = 10003

    //保存截取图片的自定义文件夹
    var SDPATH_HEAD = Environment.getExternalStorageDirectory().toString() + "/dache/"

    private var uploadType: Int = 0

    private var isUploading = false

    private lateinit var imgPath: String

    /**
     * Handler() binds to the looper of the thread that creates it; this field is initialized while
     * the activity is constructed on the main thread, so the upload thread posts here to get back
     * to the UI.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // What 1 is the only message sent, by loadPicture after a successful upload.
            if (msg.what == 1) {
                Logger.e("头像地址2 = " + HeadImageUrl.getUrl(userId))
                closeProgressDialog()

                if (SharedPreferencesHelper.getInt(this@MeActivity, "sex") == 0) {
                    // imgPath is the cropped file, and its name is the same for every crop of this
                    // user (userId.png), so both Glide caches are bypassed; otherwise the old
                    // avatar could be served for the unchanged path. The error image follows the
                    // stored sex: 0 gets the girl image, any other value the boy image.
                    Glide.with(this@MeActivity)
                        .load(imgPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(
                            GlideCircleTransform(
                                this@MeActivity, 2, resources
                                    .getColor(R.color.main_d3)
                            )
                        )
                        .error(R.mipmap.fun_girl_bg)
                        .into(mViewPhoto)
                } else {
                    Glide.with(this@MeActivity)
                        .load(imgPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(
                            GlideCircleTransform(
                                this@MeActivity, 2, resources
                                    .getColor(R.color.main_d3)
                            )
                        )
                        .error(R.mipmap.fun_boy_bg)
                        .into(mViewPhoto)
                }

            }

            super.handleMessage(msg)
        }
    }

    override fun initWidget() {
        super.initWidget()

        context = this

        // register must come before result: result subscribes to sendEmailCodeOb, which is
        // lateinit and only assigned by register.
        register()

        mTitleView.setTitle(getString(R.string.text_me))
        // setResult also fills tel, mEmail and userId, which the verify click and the avatar
        // upload read later.
        setResult()

        result()
    }

    private fun clearCrash() {
        Thread(Runnable {
            Glide.get(this@MeActivity).clearDiskCache()
        }).start()
    }

    /**
     * Each tap on the photo inflates a fresh full-screen popup with camera, gallery and cancel
     * actions. onClick switched the status bar to black before calling this, and each of the three
     * buttons switches it back to green before acting.
     */
    private fun initPop() {
        popView = layoutInflater.inflate(R.layout.pop_add_image, null)

        popup = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        //得到焦点
        popup.isFocusable = true
        popup.isOutsideTouchable = true

        // Tint drawn behind the buttons across the whole full-screen window.
        val dw = ColorDrawable(0xb5333333.toInt())
        popup.setBackgroundDrawable(dw)

        popView.findViewById<View>(R.id.pop_cancel).setOnClickListener {
            statusBarGreen()

            popup.dismiss()
        }

        popView.findViewById<View>(R.id.take_photo).setOnClickListener {
            statusBarGreen()

            selectPicFromCamera()
        }

        popView.findViewById<View>(R.id.select_photo).setOnClickListener {
            statusBarGreen()

            // ImageUtil starts the picker with REQUEST_CODE_GALLERY, whose branch in
            // onActivityResult resolves the file path and starts the crop.
            ImageUtil.selectPicFromLocal(this, REQUEST_CODE_GALLERY)

            popup.dismiss()
        }

        // Anchored at the bottom, but with MATCH_PARENT in both directions the window covers the
        // whole screen.
        popup.showAtLocation(popView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * imgPaths is fixed when the activity is created; from Android 7 it becomes the path of the
     * MediaStore row the camera writes to.
     */
    fun selectPicFromCamera() {
        popup.dismiss()
        // Without the camera and storage permissions the MediaStore row and the camera launch
        // throw, so they are asked for instead.
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Returns without launching the camera; this method does not retry the capture itself.
            requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), 128)
            return
        }

        // The directory may not exist on first use; mkdirs creates it under external storage.
        val imgFile = File(imgPaths)
        if (!imgFile.parentFile.exists()) {
            imgFile.parentFile.mkdirs()
        }

        var imageUri: Uri? = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(imgFile)
        } else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imgFile.name)
            imageUri = application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            // The row's DATA column is read back so the camera branch of onActivityResult can open
            // the captured image as a plain File; since only DISPLAY_NAME was set, the media
            // provider chooses that path, not imgFile.
            imgPaths = contentResolver.query(imageUri!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        }

        // 拍照
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // 将拍照结果保存至 imageUri 中
        startActivityForResult(intentCamera, REQUEST_CODE_CAMERA)
    }

    /**
     * Handles the server reply to sendEmailVcode. A plain subscribe runs on whichever thread posts
     * to the bus, so UI work is moved to the main thread. Code 0 means the code was sent and opens
     * VerifyEmailActivity under request 104. Any other code only toasts the server's message. The
     * dialog shown by the verify click is closed in both cases.
     */
    private fun result() {
        sendEmailCodeOb.subscribe {
            // The cast throws ClassCastException if anything other than a ContentVo is posted
            // under key 1003.
            val vo = it as ContentVo

            // 一定不能去掉runOnUiThread
            runOnUiThread {
                closeProgressDialog()

                if (vo.code == 0) {
                    showToast("${vo.content}")

                    startActivityForResult(VerifyEmailActivity::class.java, Bundle(), 104)
                } else {
                    showToast("${vo.content}")
                }
            }
        }
    }

    private fun register() {
        // Key 1003 must match both the sender of the reply and the unRegister call in onDestroy.
        sendEmailCodeOb = RxBus.getInstance().register(1003)
    }

    override fun onDestroy() {
        super.onDestroy()

        RxBus.getInstance().unRegister(1003, sendEmailCodeOb)
    }

    /**
     * Rebuilds the whole profile from preferences. It is rerun when the sex editor returns, which
     * also reloads the avatar with the matching placeholder.
     */
    private fun setResult() {
        val sex = SharedPreferencesHelper.getInt(this, "sex")
        val upvoteNumber = SharedPreferencesHelper.getInt(this, "likes")
        val nickName = SharedPreferencesHelper.getString(this, "nickname")
        val signature = SharedPreferencesHelper.getString(this, "signature")
        tel = SharedPreferencesHelper.getString(this, "tel")
        mEmail = SharedPreferencesHelper.getString(this, "email")
        val emailVerify = SharedPreferencesHelper.getInt(this, "emailVerify")

        mUpvoteNumberText.text = upvoteNumber.toString()

        // emailVerify 0 means unverified and shows the verify button; 1 to 4 show a badge whose
        // image depends on the level; any other value leaves both views as the layout set them.
        if (emailVerify == 0) {
            mIvEmailGrade.visibility = View.GONE
            mTvVerifyEmail.visibility = View.VISIBLE
        } else if (emailVerify == 1) {
            mIvEmailGrade.visibility = View.VISIBLE
            mIvEmailGrade.setBackgroundResource(R.mipmap.tong_bg)
        } else if (emailVerify == 2) {
            mIvEmailGrade.visibility = View.VISIBLE
            mIvEmailGrade.setBackgroundResource(R.mipmap.yin_bg)
        } else if (emailVerify == 3) {
            mIvEmailGrade.visibility = View.VISIBLE
            mIvEmailGrade.setBackgroundResource(R.mipmap.jin_bg)
        } else if (emailVerify == 4) {
            mIvEmailGrade.visibility = View.VISIBLE
            mIvEmailGrade.setBackgroundResource(R.mipmap.zuan_bg)
        }

        // Must be loaded before loadTranSmallPic below, which loads the avatar for this id.
        userId = SharedPreferencesHelper.getInt(this, "userId")

        mViewNickName.text = nickName
        mViewSex.text = if (sex == 0) "女" else "男"
        mViewTel.text = tel
        mViewEmail.text = mEmail

        if (!TextUtils.isEmpty(signature)) {
            mViewSignature.text = signature
        }

        // Runs after the emailVerify branch so that with no email on file the verify button stays
        // hidden even when emailVerify is 0.
        if (TextUtils.isEmpty(mEmail)) {
            mTvVerifyEmail.visibility = View.GONE
        }

        // Placeholder by sex: 0 girl, 1 boy, anything else the neutral head image; mHandler only
        // tells 0 apart from the rest.
        if (sex == 0) {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_girl_bg, mViewPhoto)
        } else if (sex == 1) {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_boy_bg, mViewPhoto)
        } else {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.main_head_bg, mViewPhoto)
        }
    }

    override fun setOnClickListener() {
        mLayoutSex.setOnClickListener(this)
        mLayoutEmail.setOnClickListener(this)
        mLayoutQrcode.setOnClickListener(this)
        mViewNickName.setOnClickListener(this)
        mViewSignature.setOnClickListener(this)
        mTvVerifyEmail.setOnClickListener(this)
        mViewPhoto.setOnClickListener(this)
    }

    /**
     * Profile fields open editors under request codes 100 to 103, matching the branches in
     * onActivityResult; the QR code screen is started without a request code.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.me_layout_sex -> startActivityForResult(ChangeSexActivity::class.java, Bundle(), 100)
            R.id.me_layout_email -> startActivityForResult(ChangeEmailActivity::class.java, Bundle(), 101)
            R.id.me_nickname -> startActivityForResult(ChangeNickNameActivity::class.java, Bundle(), 102)
            R.id.me_signature -> startActivityForResult(ChangeSignatureActivity::class.java, Bundle(), 103)
            R.id.me_layout_qrcode -> startActivity(QrcodeActivity::class.java)
            R.id.tv_verify_email ->
            {
                // 发送邮箱验证码
                MainActivity2.getInstance()!!.socketManager.sendEmailVcode(tel, mEmail)
                // The socket reply arrives on RxBus key 1003, where result() closes this dialog;
                // the !! above throws if MainActivity2.getInstance() returns null.
                showProgressDialog("正在发送验证码...", true)
            }
            R.id.content_photo ->
            {
                // The status bar stays black while the popup is up; the popup's buttons set it
                // back to green.
                statusBarBlack()
                initPop()
            }
            else->{}
        }
    }

    /**
     * Dispatches on request code. Codes 100 to 104 come from the editors and the verification
     * screen, and they stop when the intent is null, for example after back. The avatar codes
     * chain: a gallery or camera result leads to startPhotoZoom, whose REQ_ZOOM_PHOTO result leads
     * to compression and upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.e("123")

        Logger.e("data = $data")


        if (requestCode == 100) {
            if (data == null) return

            // Defaults to 1 when the editor omits the extra; stored before setResult because
            // setResult reads sex from preferences.
            val sex = data.getIntExtra("sex", 1)
            SharedPreferencesHelper.putInt(this, "sex", sex)

            setResult()
        } else if (requestCode == 101) {
            if (data == null) return

            val email = data.getStringExtra("email")
            mViewEmail.text = email
            // A changed address loses its verified status: the verify button reappears and the
            // badge is hidden.
            if (email != mEmail)
            {
                mEmail = email
                mTvVerifyEmail.visibility = View.VISIBLE
                mIvEmailGrade.visibility = View.GONE
            }
        } else if (requestCode == 102) {
            if (data == null) return

            val nickname = data.getStringExtra("nickname")
            mViewNickName.text = nickname
        } else if (requestCode == 103) {
            if (data == null) return

            val signature = data.getStringExtra("signature")
            mViewSignature.text = signature
        } else if (requestCode == 104)
        {
            if (data == null) return

            val success = data.getBooleanExtra("success", false)

            if (success)
            {
                mTvVerifyEmail.visibility = View.GONE
                mIvEmailGrade.visibility = View.VISIBLE
                // Success is stored as level 1, the lowest badge level in setResult, so the next
                // setResult shows the badge instead of the button.
                SharedPreferencesHelper.putInt(this, "emailVerify", 1)
            }
        }
        else if (requestCode == REQUEST_CODE_GALLERY) {
            // 选择相册
            if (data == null) {
                // A null intent ends the gallery flow here.
                closeProgressDialog()

                return
            }
            val uri = data.data
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            @Suppress("DEPRECATION")
            val actualimagecursor = managedQuery(uri, proj, null, null, null)
            // managedQuery can return null, and getColumnIndex returns -1 for a missing column.
            // Either case gives -1, which skips moveToFirst and leaves img_path null.
            val actual_image_column_index = actualimagecursor?.getColumnIndex(MediaStore.Images.Media.DATA) ?: -1
            val img_path = if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) actualimagecursor.getString(actual_image_column_index) else null
            if (img_path == null) {
                closeProgressDialog()
                return
            }


            // The crop reads the picked file and writes SDPATH_HEAD + userId + .png; for example,
            // userId 42 gives .../dache/42.png.
            startPhotoZoom(File(img_path), File(generateImgePath()))

        } else if (requestCode == REQUEST_CODE_CAMERA) {
            Logger.e("456")

            // With EXTRA_OUTPUT set the camera returns no image data, so only RESULT_OK is checked
            // and the image is read from imgPaths; a cancelled capture ends the flow.
            if (resultCode == Activity.RESULT_OK) {
                Logger.e("拍照返回路径 = $imgPaths")
                startPhotoZoom(File(imgPaths), File(generateImgePath()))
            }
        } else if (requestCode == PHOTORESOULT) {
            Logger.e("数据回来了 = " + data?.extras)
            if (data == null) return

            // 处理结果
            val extras = data.extras
            if (extras != null) {
                val photo = extras.getParcelable<Bitmap>("data")
                val format = SimpleDateFormat("MMddhhmmss")
                val date = Date()
                val filename = userId.toString() + ".png"
                val mFile = File(SDPATH_HEAD, filename)
                if (mFile.exists())
                    mFile.delete()

                // 创建文件
                try {
                    mFile.createNewFile()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

                try {
                    if (null == photo) {
                        Toast.makeText(getApplicationContext(),"获取相片失败，请重试",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    photo!!.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(mFile))
                    compression(mFile.absolutePath)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

            }
        } else if (requestCode == REQ_ZOOM_PHOTO) {
            // The crop was told not to return a bitmap, so the intent is only a success signal.
            // The image is read from the generateImgePath file the crop wrote to, which matches
            // only while userId is unchanged.
            if (data == null) {
                return
            }

            compression(generateImgePath())
        }
    }

    /**
     * Every crop of a user gets the same path, e.g. userId 7 gives SDPATH_HEAD + 7.png, so each
     * new crop overwrites the last.
     */
    private fun generateImgePath(): String {
        return SDPATH_HEAD + userId.toString() + ".png"
    }

    // 根据Uri获取图片真实路径
    fun getRealFilePath(context: Context, uri: Uri): String {

        val scheme = uri.getScheme()
        var data: String = ""
        if (scheme == null)
            data = uri.getPath()
        else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.getPath()
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.getContentResolver().query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }

        return data
    }

    /**
     * Maps a file to a MediaStore content URI for the crop on Android 7 and later. An existing row
     * whose DATA equals the absolute path is reused by appending its _ID to the images collection
     * URI. Otherwise a new row pointing at the file is inserted if the file exists, and a missing
     * file yields null. The cursor is closed on both paths.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )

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
                return context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )
            } else {
                return null
            }
        }
    }

    fun startPhotoZoom(uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED) //设置数据uri或数据uri类型
        intent.putExtra("crop", "true") //设置Intent的意图为裁剪
        intent.putExtra("aspectX", 1) //设置长宽的比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 150) //设置输出图片的长宽限制
        intent.putExtra("outputY", 150)
        intent.putExtra("return-data", true) //返回值
        intent.putExtra("scale", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, PHOTORESOULT) //启动系统裁剪
    }

    /**
     * Starts the system crop action with a square 150x150 output. The input goes through
     * getImageContentUri on Android 7 and later. The result is written to outputFile rather than
     * returned as a bitmap, and onActivityResult picks it up under REQ_ZOOM_PHOTO.
     */
    fun startPhotoZoom(inputFile: File, outputFile: File) {
        val dir = outputFile.parentFile
        // Made here so the output directory exists before the crop writes to outputFile.
        if (!dir.exists()) dir.mkdirs()
        val intent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getImageContentUri(context, inputFile), "image/*") //设置数据uri或数据uri类型
        } else {
            intent.setDataAndType(Uri.fromFile(inputFile), "image/*") //设置数据uri或数据uri类型
        }
        intent.putExtra("crop", "true") //设置Intent的意图为裁剪
        intent.putExtra("aspectX", 1) //设置长宽的比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 150) //设置输出图片的长宽限制
        intent.putExtra("outputY", 150)
        intent.putExtra("return-data", false) //不返回bitmap，结果写入outputFile
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile))
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, REQ_ZOOM_PHOTO) //启动系统裁剪
    }


    /**
     * 压缩图片
     * @param path
     */
    fun compression(path: String?) {
        Logger.e("path = $path")
        if (null == path) return

        imgPath = path

        val compressPath = CusLoanUtils.compressionHead(this, path)
        if (compressPath != null) {
            compressLocalPath = compressPath
            Logger.e("compressLocalPath = $compressLocalPath")
            val uploadItem = CusloanUploadImageItem()
            uploadItem.filePath = compressPath
            if (uploadType == 1) {
                uploadIv = uploadItem
            }
            loadPicture(uploadItem)
        }
    }

    /**
     * 上传图片
     * @param imageItem
     */
    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        isUploading = true

        val file = File(imageItem.filePath)

        Logger.e("上传文件名 = " + file.name)

        Thread { //上传文件
            // The literal is on the left, so a null return from uploadFile counts as failure
            // instead of throwing.
            if ("1" == FileImageUpload.uploadFile(file, "http://" + Constants.HOST + "/modifyicon")) {
                Logger.e("上传成功~！")

                isUploading = false
                Logger.e("头像地址1 = " + HeadImageUrl.getUrl(userId))
                val message = Message()
                message.what = 1
                mHandler.sendMessage(message)
            } else {
                Logger.e("上传失败~！")

                isUploading = false
            }
        }.start()
    }

    /**
     * Binds every lateinit view used by setOnClickListener, setResult and onClick; the clickable
     * ids here are the same ones onClick matches.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        mViewNickName = findViewById(R.id.me_nickname)
        mViewSex = findViewById(R.id.me_sex)
        mViewTel = findViewById(R.id.me_tel)
        mViewEmail = findViewById(R.id.me_email)
        mViewSignature = findViewById(R.id.me_signature)
        mTvVerifyEmail = findViewById(R.id.tv_verify_email)
        mUpvoteNumberText = findViewById(R.id.upvote_number_text)
        mViewPhoto = findViewById(R.id.content_photo)
        mIvEmailGrade = findViewById(R.id.iv_email_grade)
        mLayoutSex = findViewById(R.id.me_layout_sex)
        mLayoutEmail = findViewById(R.id.me_layout_email)
        mLayoutQrcode = findViewById(R.id.me_layout_qrcode)
    }

    override fun getRootLayoutId(): Int =R.layout.activity_me


}
