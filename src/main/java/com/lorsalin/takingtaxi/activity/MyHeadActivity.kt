/*
 * Lets the signed-in user view and replace their avatar. initWidget reads the "head" URL and
 * "from" flag from the launching intent and shows the current avatar through Glide. The change
 * button asks for camera and storage permissions and then opens a camera or gallery sheet. Every
 * picture result passes through onActivityResult to the system crop intent, whose output, a file
 * under SDPATH_HEAD named by userId, is compressed and uploaded on a worker thread. On success
 * mHandler reloads the image view from mFile on the main thread, and a PaySuccessEvent(8) is
 * posted.
 */
package com.lorsalin.takingtaxi.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gyf.barlibrary.ImmersionBar
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.CusLoanUtils
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.FileImageUpload
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.ImageUtil
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.view.dialog.ActionSheetDialog
import com.lorsalin.takingtaxi.view.dialog.OnOperItemClickL
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 *
 * 我的App -- 换头像
 */
@Suppress("NAME_SHADOWING")
class MyHeadActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mIvHead: ImageView
    private lateinit var mIvBack: ImageView
    private lateinit var mIvMore: ImageView
    private lateinit var mTvHead: TextView
    /**
     * Holds the compressed item only when uploadType is 1; uploadType starts at 0 and nothing
     * shown here changes it.
     */
    private var uploadIv: CusloanUploadImageItem? = null
    private val IMAGE_UNSPECIFIED = "image/*"
    /**
     * Request code whose result carries the picture as a Bitmap in the "data" extra, which is
     * written to the userId-named file before compression.
     */
    private val PHOTORESOULT = 30//结果
    override fun getRootLayoutId(): Int = R.layout.activity_my_head
    private lateinit var getUpdateOb: Observable<Any>
    private lateinit var context: Context
    private val REQ_ZOOM_PHOTO = 10003
    /**
     * Shared folder for crop output and for the bitmap written in the PHOTORESOULT branch;
     * generateImgePath adds userId + ".png", so each user has one fixed file that every change
     * overwrites.
     */
    var SDPATH_HEAD = Environment.getExternalStorageDirectory().toString() + "/dache/"
    val REQUEST_CODE_CAMERA = 0x103
    val REQUEST_CODE_GALLERY = 0x104
    /**
     * Assigned in loadPicture before the upload thread starts and read by mHandler to show the
     * uploaded picture, so it must be set before message 1 is handled.
     */
    lateinit var mFile: File
    private var uploadType: Int = 0
    private val img_name = "headimgs"
    private var imgPath: String? = null
    private lateinit var compressLocalPath: String
    private var isUploading: Boolean = false
    private var permissionInfo: String? = null
    private var imgPaths: String =
            Environment.getExternalStorageDirectory().toString() + "/dache/" + java.lang.Long.toString(System.currentTimeMillis()) + ".png"
    private var mHead = ""

    override fun initWidget() {
        super.initWidget()
        context = this@MyHeadActivity
        ImmersionBar.with(this).reset().init()
        val bundle = intent
        // Requires the launching intent to carry extras; "from" falls back to 0 when absent.
        mHead = bundle.extras!!.getString("head")
        from = bundle.extras!!.getInt("from", 0)
        userId = AuthManager.instance.userInfo.userId

        // With no URL passed in, the avatar URL is built from userId. Both branches skip the disk
        // and memory caches, so an avatar replaced at the same URL is fetched fresh.
        if (TextUtils.isEmpty(mHead)) {
            Glide.with(this@MyHeadActivity).load(HeadImageUrl.getUrl(userId)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)//禁用内存缓存
                    .error(R.mipmap.new_defaut_head_bg)
                    .into(mIvHead)
        } else {
            Glide.with(this@MyHeadActivity)
                    .load(mHead)//新的url
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)//禁用内存缓存
                    .error(R.mipmap.new_defaut_head_bg)
                    .into(mIvHead)
        }


        // from 1 shows the change button, and from 0 or 1 shows the label; any other value hides
        // both.
        if (from == 1) {
            mIvMore.visibility = View.VISIBLE
        } else {
            mIvMore.visibility = View.GONE
        }
        if (from == 1 || from == 0) {
            mTvHead.visibility = View.VISIBLE
        } else {
            mTvHead.visibility = View.GONE
        }


    }

    /**
     * Taken from AuthManager in initWidget; it names the local avatar file and builds the avatar
     * URL.
     */
    private var userId: Int = 0

    private var from: Int = 0

    private fun result() {
        getUpdateOb.subscribe { o ->
            val vo = GsonHelper.fromJson(o as String, ContentVo::class.java)
            runOnUiThread {
                if (vo.code == 0) {
                    val info = GsonHelper.fromJson(o, ContentUpdateInfo::class.java)
                    val content = info.content!!
                    if (content.latestVersion != Tools.getVersion(this@MyHeadActivity)) {
                        Logger.e("2222222222222222222222222")
                        val bundle = Bundle()
                        bundle.putSerializable("updateInfo", content)
                        startActivity(VersionUpdateActivity::class.java, bundle)
                    }
                } else {
                    showToast("${vo.content}")
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setOnClickListener() {
        mIvBack.setOnClickListener {
            finish()
        }

        // The permission request is asynchronous, so the sheet opens at once; selectPicFromCamera
        // checks again before it uses the camera.
        mIvMore.setOnClickListener {
            getPersimmions()
            setHeadPic()
        }
    }

    override fun findViewsById() {
        mIvHead = findViewById(R.id.iv_head)
        mIvBack = findViewById(R.id.iv_back)
        mIvMore = findViewById(R.id.iv_more)
        mTvHead = findViewById(R.id.tv_head)
    }

    override fun onClick(v: View) {
    }

    /**
     * Collects whichever of CAMERA and WRITE_EXTERNAL_STORAGE are not yet granted and asks for
     * them in one request with code 128, which onRequestPermissionsResult matches. Below API 23 it
     * does nothing, because those permissions are granted at install.
     */
    protected fun getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionsList = java.util.ArrayList<String>()

            if (addPermission(permissionsList, Manifest.permission.CAMERA)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            if (addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
            }
            // When both are already granted, nothing is requested and no callback follows.
            if (permissionsList.size > 0) {
                requestPermissions(permissionsList.toTypedArray(), 128)
            }
        }
    }

    /**
     * Returns true when the permission is already granted or a rationale should be shown. Any
     * permission not yet granted is added to permissionsList for the batch request.
     */
    @TargetApi(23)
    private fun addPermission(permissionsList: java.util.ArrayList<String>, permission: String): Boolean {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            return if (shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission)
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
                // Both entries default to GRANTED, so a permission left out of the request
                // (already granted) is never reported as denied. The loop then
                // overwrites the defaults with the real results.
                val perms = HashMap<String, Int>()

                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED


                var i: Int = 0
                val length = permissions.size
                while (i < length) {
                    // grantResults runs parallel to permissions. An empty result, as from an
                    // interrupted request, leaves both defaults in place, so no warning is shown.
                    perms[permissions[i]] = grantResults[i]
                    i++
                }

                // The warnings are toasts only; the picture flow is not blocked here.
                if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED) {
                    T.showMine("禁用图片权限将导致发送图片功能无法使用！")
                }

                if (perms[Manifest.permission.CAMERA] != PackageManager.PERMISSION_GRANTED) {
                    T.showMine("禁用相机权限将导致拍照功能无法使用！")
                }
            }
        }
    }

    /**
     * Position 0 opens the camera and 1 the gallery; both set the "share" preference before
     * leaving the app, and the sheet is dismissed after any tap.
     */
    private fun setHeadPic() {
        val items = arrayOf<String>("拍照", "从手机相册处选择")
        val dialog = ActionSheetDialog(this@MyHeadActivity, items, null)
        dialog.isTitleShow(false).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        SharedPreferencesUtils.setParam(this@MyHeadActivity, "share", true)
                        selectPicFromCamera()
                    }
                    1 -> {
                        SharedPreferencesUtils.setParam(this@MyHeadActivity, "share", true)
                        // Passing REQUEST_CODE_GALLERY routes the picked image to the gallery
                        // branch of onActivityResult.
                        ImageUtil.selectPicFromLocal(this@MyHeadActivity, REQUEST_CODE_GALLERY)
                    }
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * 拍照获取图片
     */
    fun selectPicFromCamera() {
        // Without the camera and storage permissions the MediaStore row and the camera launch
        // throw, so they are asked for again instead.
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            getPersimmions()
            return
        }
        SharedPreferencesUtils.setParam(this, "share", true)
        // imgPaths starts as a timestamped file fixed when the activity is created; from Android 7
        // it becomes the path of the MediaStore row the camera writes to.
        val file = File(imgPaths)
        if (!file.parentFile.exists()) {
            val b = file.parentFile.mkdirs()
        }
        val imageUri: Uri?
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(file)
        } else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            imageUri = this.application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            imgPaths = contentResolver.query(imageUri!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        }
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // 'file' is the new empty file you passed in for the output file of the camera
        // Once the camera is done, the bitmap of the full size image will be
        // placed in your new file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        this.startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * Each request code moves the picture one stage on: camera or gallery goes to crop, and crop
     * or the PHOTORESOULT bitmap goes to compression and upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e("123")
        Logger.e("data = $data")
        //获取本地图片的回调
        if (requestCode == REQUEST_CODE_GALLERY) {
            // A cancelled gallery pick returns null data, so the flow stops here.
            if (data == null) {
                closeProgressDialog()
                return
            }
            val selectedImage = data.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // Resolves the picked content Uri to a file path through the DATA column. A missing
            // column or an empty cursor gives a null cropPath, and the flow ends without cropping.
            val cursor = managedQuery(selectedImage, filePathColumn, null, null, null)
            val column_index = cursor?.getColumnIndex(MediaStore.Images.Media.DATA) ?: -1
            val cropPath = if (column_index >= 0 && cursor.moveToFirst()) cursor.getString(column_index) else null
            if (cropPath == null) {
                closeProgressDialog()
                return
            }
            val source = File(cropPath)
            val destPath = generateImgePath()
            startPhotoZoom(source, File(destPath))
        } else if (requestCode == REQUEST_CODE_CAMERA) { //拍照的回调
            Logger.e("456")
            // A cancelled capture is ignored, and no crop is started.
            if (resultCode == Activity.RESULT_OK) {
                Logger.e("拍照返回路径 = $imgPaths")
                val imgFile = File(imgPaths)
                val destPath = generateImgePath()
                startPhotoZoom(imgFile, File(destPath))
            }
        } else if (requestCode == PHOTORESOULT) {
            Logger.e("数据回来了 = " + data?.extras)
            if (data != null) {
                val extras = data.extras
                if (extras != null) {

                    val bmp = extras.getParcelable<Bitmap>("data")

                    val format = SimpleDateFormat("MMddhhmmss")
                    val date = Date()
                    val fileName = userId.toString() + ".png"
                    val file = File(SDPATH_HEAD, fileName)
                    // The old file is deleted and created again, so the bitmap is written into a
                    // fresh empty file.
                    if (file.exists()) {
                        file.delete()
                    }
                    try {
                        val b = file.createNewFile()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }

                    try {
                        // A result without a bitmap shows a retry toast and stops before any
                        // upload.
                        if (bmp == null) {
                            T.showMine("获取相片失败，请重试")
                            return
                        }
                        // Writes the bitmap into the userId file, then hands that path to
                        // compression, which uploads it.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(file))
                        compression(file.absolutePath)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (requestCode == REQ_ZOOM_PHOTO) {
            // The crop writes to its EXTRA_OUTPUT file rather than returning data, so the fixed
            // userId path is compressed; null data is treated as a cancel.
            if (data != null) {
                val destPath = generateImgePath()
                compression(destPath)
            }
        }
    }

    /**
     * For example, userId 42 gives SDPATH_HEAD + "42.png", the same path for every capture by that
     * user.
     */
    private fun generateImgePath(): String {
        return SDPATH_HEAD + userId.toString() + ".png"
    }

    /**
     * 调用系统裁剪图片
     *
     * @param inputFile 照片文件
     */
    fun startPhotoZoom(inputFile: File, outputFile: File) {
        // 只上传正方形图片
        val cropFileParent = outputFile.parentFile
        // Creates the output folder so the crop app can write its result there.
        if (!cropFileParent.exists()) {
            val bol = cropFileParent.mkdirs()
        }
        val intent = Intent("com.android.camera.action.CROP")
        // From API 24 the input goes to the crop app as a MediaStore content Uri from
        // getImageContentUri; the output is still given as a file Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(getImageContentUri(context, inputFile), IMAGE_UNSPECIFIED)
        } else {
            intent.setDataAndType(Uri.fromFile(inputFile), IMAGE_UNSPECIFIED)
        }
        intent.putExtra("crop", "true")
        val model = Build.BRAND + ""
        // Brands whose name contains "Huawei" get a different aspect pair; all others get 1:1, and
        // every crop is asked for a 420 by 420 result.
        if (model.contains("Huawei")) {
            intent.putExtra("aspectX", 9998)
            intent.putExtra("aspectY", 9999)
        } else {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
        }
        intent.putExtra("outputX", 420)
        intent.putExtra("outputY", 420)
        // With return-data false, the cropped image arrives only as the file at EXTRA_OUTPUT,
        // which the REQ_ZOOM_PHOTO branch reads.
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile))
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, REQ_ZOOM_PHOTO)
    }

    /**
     * 压缩图片并上传
     */
    fun compression(path: String?) {
        // A null path, or a null result from CusLoanUtils.compressionHead, ends the flow silently
        // without an upload.
        Logger.e("path = $path")
        path ?: return
        imgPath = path
        val picPath = CusLoanUtils.compressionHead(this, path)
        if (picPath == null) {
            return
        }
        // The upload sends the compressed copy, not the crop output itself.
        compressLocalPath = picPath
        Logger.e("compressLocalPath = $compressLocalPath")
        val imgItem = CusloanUploadImageItem()
        imgItem.filePath = picPath
        if (uploadType == 1) {

            uploadIv = imgItem
        }
        loadPicture(imgItem)
    }

    /**
     * Runs the upload on a new thread because Android forbids network calls on the main thread.
     * Only the exact reply "1" counts as success; any other reply is just logged and clears
     * isUploading.
     */
    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        isUploading = true
        val file = File(imageItem.filePath)
        mFile = File(imageItem.filePath)
        Logger.e("上传文件名 = ${file.name}")
        Thread(Runnable {
            val uploadPicResult = FileImageUpload.uploadFile(file, "http://" + Constants.HOST + "/modifyicon")
            if ("1" == uploadPicResult) {
                Logger.e("上传成功~！")
                isUploading = false

                Logger.e("头像地址1 = " + HeadImageUrl.getUrl(userId))
                val msg = Message()
                msg.what = 1
                // The worker thread cannot touch views, so the avatar refresh is posted to
                // mHandler, and the event (whose subscribers load images) to the main thread.
                mHandler.sendMessage(msg)
                runOnUiThread { RxBus1.get().post(PaySuccessEvent(8)) }
                // Records in preferences that a custom avatar has been set; this runs on the
                // worker thread after the two posts above.
                SharedPreferencesHelper.putString(this, "headPic", "1")
            } else {
                Logger.e("上传失败~！")
                isUploading = false
            }
        }).start()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds it. This field is set
     * while the activity is constructed, on the main thread, so handleMessage may touch views.
     * Only what == 1, sent after a successful upload, is acted on.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                Logger.e("头像地址2 = " + HeadImageUrl.getUrl(userId))
                closeProgressDialog()
                // Glide refuses to load into a destroyed activity, so a result that arrives after
                // the user has left is dropped.
                if (!this@MyHeadActivity.isFinishing) {
                    Glide.with(this@MyHeadActivity).load(mFile).into(mIvHead)
                }
            }
            super.handleMessage(msg)
        }
    }

    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath), null)

        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id)
        } else {
            cursor?.close()
            return if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }
    }

}
