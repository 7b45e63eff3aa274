package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.MsgDirectionEnum
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.CusLoanUtils
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.FileAudioUpload
import com.lorsalin.takingtaxi.utils.FileImageUpload
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.TextMsg
import com.lorsalin.takingtaxi.vo.VoiceMsg
import com.showame.setting.utils.SharedPreferencesHelper
import java.io.File

class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener {
    //标签显示
    lateinit var tvtip: TextView

    private val img_name: String

    private val REQUEST_CODE_CAMERA: Int
    private val REQUEST_CODE_GALLERY: Int

    private var start: String? = null

    private var mAdapter: MsgDetailAdapter? = null
    private lateinit var mMsgList: RecyclerView

    var tourType: Int = 0

    //输入法的切换监听
    private var isShow: Boolean = false
    fun backgroundAlpha(bgAlpha: Float) {
        val lp = getWindow().getAttributes()
        lp.alpha = bgAlpha //0.0-1.0
        val phone_brand = Build.BRAND
        if (phone_brand.contains("Huawei")) {
            if (bgAlpha == 1f) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        getWindow().setAttributes(lp)
    }

    private fun controlKeyboardLayout(root: View, scrollToView: View) {
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.e("111", "onGlobalLayout: 123")
                val rect = Rect()
                //获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                val rootInvisibleHeight = root.rootView.height - rect.bottom;
                Log.e("111", "onGlobalLayout: 456 rootInvisibleHeight = " + rootInvisibleHeight)
                //若不可视区域高度大于100，则键盘显示
                if (rootInvisibleHeight > 100) {
                    val locations = IntArray(2)

                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(locations)
                    //计算root滚动高度，使scrollToView在可见区域
                    val srollHeight = (locations[1]
                            + scrollToView.height) - rect.bottom
                    if (!isShow) {
                        isShow = true
                        root.scrollTo(0, srollHeight)
                    }
                } else {
                    //键盘隐藏
                    isShow = false

                    root.scrollTo(0, 0);
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //相册
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data == null)
                return
            val imageUri = data.data ?: return

            val proj = arrayOf(MediaStore.Images.Media.DATA)
            //好像是android多媒体数据库的封装接口，具体的看Android文档
            val cursor = managedQuery(imageUri, proj, null, null, null)
            //按我个人理解 这个是获得用户选择的图片的索引值
            var image_path: String? = null
            var column_index: Int = 0
            //将光标移至开头 ，这个很重要，不小心很容易引起越界
            //最后根据索引值获取图片路径
            if (cursor != null) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                image_path = cursor.getString(column_index)
                try {
                    if (Build.VERSION.SDK!!.toInt() < 14) {
                        cursor.close()
                    }
                } catch (e: Exception) {
                }

            }
            if (TextUtils.isEmpty(image_path)) {
                image_path = imageUri.path
            }
            if (!TextUtils.isEmpty(image_path)) {
                compression(image_path)
            }
            //拍照
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                //设置保存路径
                val file = Environment.getExternalStorageDirectory()
                val fileName = "/dache/$img_name"

                val imagePath = file.toString() + fileName
                //获取照片并处理照片旋转角度
                val degree = MyBitmapUtil.getBitmapDegree(imagePath)
                Logger.e("拍照得到图片的角度：$degree")
                if (degree == 90 || degree == 180 || degree == 270) {//旋转
                    try {
                        val isSuccess = MyBitmapUtil.saveBitmapFile(MyBitmapUtil.rotateBitmapByDegree(MyBitmapUtil.getFileBitmap(File(imagePath)), degree), File(imagePath))
                        if (isSuccess) {
                            compression(imagePath)
                        } else {
                            Toast.makeText(this@NewTeamChatActivity, "保存图片失败", Toast.LENGTH_SHORT)
                                    .show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@NewTeamChatActivity, "读取图片失败", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    compression(imagePath)
                }
            }
        } else if (requestCode == 110) {
            if (data != null) {
                getOldTeam()
            }
        }
    }

    private var uploadIv: CusloanUploadImageItem? = null
    private var uploadType: Int = 0

    fun compression(imagePath: String?) {
        Logger.e("path = $imagePath")
        val compressLocalPath = CusLoanUtils.compression(this@NewTeamChatActivity, imagePath)

        if (compressLocalPath != null) {
            Logger.e("compressLocalPath = $compressLocalPath")
            val cusloan = CusloanUploadImageItem()
            cusloan.filePath = compressLocalPath
            sendImageMsg(compressLocalPath)
            if (uploadType == 1) {
                uploadIv = cusloan
            }
            loadPicture(cusloan)
        }// compressLocalPath is not null
    }

    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        isUploading = true
        val f = File(imageItem.filePath)
        Logger.e("上传文件名 = " + f.name)
        val t = object : Thread() {
            override fun run() {
                var isSuccess = false
                val urlString = "http://203.0.113.10/imagemsg"
                isSuccess = FileImageUpload.uploadFile(f, urlString) == "1"
                if (isSuccess) {
                    sendImage(f.name)
                    Logger.e("上传成功~！")
                    isUploading = false
                } else {
                    Logger.e("上传失败~！")
                    isUploading = false
                }

            }
        }
        t.start()
    }


    private var isUploading: Boolean = false

    private fun sendImageMsg(imagePath: String) {
        val nickName = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "nickname")
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val msgDataList = ArrayList<IMMessage>()
        var imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.image
        imMessage.name = nickName
        imMessage.time = System.currentTimeMillis()
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        imMessage.resId = R.mipmap.team_member1
        imMessage.imageUrl = imagePath

        msgDataList.add(imMessage)
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, msgDataList)
            val linearLayoutManager = LinearLayoutManager(this@NewTeamChatActivity)
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager
            mMsgList.adapter = mAdapter
            //显示的数据后移
            mMsgList.scrollToPosition(msgDataList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgDataList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    private fun loadVoice(voiceTime: Int, filePath: String) {
        val f = File(filePath)
        Logger.e("上传语音名 = " + f.name)
        val t = object : Thread() {
            override fun run() {
                var isSuccess = false
                val urlString = "http://203.0.113.10/voicemsg"
                isSuccess = FileAudioUpload.uploadFile(f, urlString) == "1"
                if (isSuccess) {
                    sendVoice(voiceTime, f.name)
                    Logger.e("上传成功~！")
                    isUploading = false
                } else {
                    Logger.e("上传失败~！")
                    isUploading = false
                }

            }
        }
        t.start()
    }

    private fun sendVoiceMsg(voiceTime: Int, voicePath: String) {
        tvtip.visibility = View.GONE
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val nickName = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "nickname")
        val f = File(voicePath)
        Logger.e("语音文件名 = " + f.name)
        val msgList = ArrayList<IMMessage>()
        var imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.audio
        imMessage.name = nickName
        imMessage.resId = R.mipmap.team_member1
        imMessage.voiceUrl = voicePath
        imMessage.time = System.currentTimeMillis()
        imMessage.voiceTime = voiceTime
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        msgList.add(imMessage)

        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, msgList)
            val linearLayoutManager = LinearLayoutManager(this@NewTeamChatActivity)
            linearLayoutManager.stackFromEnd = true
            mMsgList.layoutManager = linearLayoutManager
            mMsgList.adapter = mAdapter
            //显示的数据后移
            mMsgList.scrollToPosition(msgList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    private fun sendVoice(voiceTime: Int, content: String) {
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val tourId = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "tourId")
        val textMsg = VoiceMsg(userId, tourId, content, voiceTime, tourType)
        MainActivity2.getInstance()!!.getSocketManager().voiceMsg(textMsg)
    }

    private fun sendImage(content: String) {
        val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
        val tourId = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "tourId")
        val textMsg = TextMsg(userId, tourId, content, userId, tourType)
        MainActivity2.getInstance()!!.getSocketManager().imageMsg(textMsg)
    }

    /**
     * 离开小队提示框
     */
    private fun showGoOutDialog() {
        val builder = Dialog(this@NewTeamChatActivity)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this@NewTeamChatActivity, R.layout.dialog_to_pay_flag, null)
        val root = view as LinearLayout
        builder.setContentView(root)
        val dialog_content = root
                .findViewById<View>(R.id.tv_content) as TextView
        val btn_sure = root.findViewById<View>(R.id.btn_sure) as Button
        val btn_cancel = root.findViewById<View>(R.id.btn_cancel) as Button
        dialog_content.text = "是否选择离开小队？"
        dialog_content.textSize = 18f
        dialog_content.gravity = Gravity.CENTER
        btn_sure.text = "确定"
        btn_cancel.setOnClickListener {
            builder.dismiss()
        }
        btn_sure.setOnClickListener {
            goOutTeam()
            builder.dismiss()
        }

        builder.show()
    }

    private fun showNewMemberDialog(position: Int) {
        val builder = Dialog(this@NewTeamChatActivity)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val view = View.inflate(this@NewTeamChatActivity, R.layout.dialog_to_pay_flag, null)
        val root = view as LinearLayout
        builder.setContentView(root)
        val dialog_content = root
                .findViewById<View>(R.id.tv_content) as TextView
        val btn_sure = root.findViewById<View>(R.id.btn_sure) as Button
        val btn_cancel = root.findViewById<View>(R.id.btn_cancel) as Button
        dialog_content.text = "您是否确认要占座？"
        dialog_content.textSize = 18f
        dialog_content.gravity = Gravity.CENTER
        btn_sure.text = "确定"
        btn_cancel.setOnClickListener {
            builder.dismiss()
        }
        btn_sure.setOnClickListener {
            newMember(position)

            builder.dismiss()
        }

        builder.show()
    }

}
