package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.MsgDirectionEnum
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.CusLoanUtils
import com.lorsalin.takingtaxi.utils.CusloanUploadImageItem
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.utils.FileAudioUpload
import com.lorsalin.takingtaxi.utils.FileImageUpload
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.VoiceMsg
import com.showame.setting.utils.SharedPreferencesHelper
import java.io.File

/**
 * 车队聊天
 */
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private var start = ""
    private val img_name = ""// 图片名称

    private var uploadIv: CusloanUploadImageItem? = null
    private var mAdapter: MsgDetailAdapter? = null
    private lateinit var mMsgList: RecyclerView
    private val REQUEST_CODE_CAMERA = 2
    private val REQUEST_CODE_GALLERY = 1
    private var isUploading = false
    private var uploadType = 0
    private var current = 0 // 当前选中的表情页
    private var faceAdapters: List<FaceAdapter>? = null

    override fun getRootLayoutId(): Int {
        return R.layout.activity_team_chat2
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data == null) {
                return
            }
            val uri = data.data ?: return
            var path: String? = null
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = managedQuery(uri, proj, null, null, null)
            if (cursor != null) {
                val column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                // Only the first row is read; a content URI names a single image.
                cursor.moveToFirst()
                path = cursor.getString(column_index)

                try {
                    // managedQuery leaves the cursor to the activity, so it is closed by hand only
                    // when the SDK level is below 14; a failed parse of the level is ignored and
                    // the cursor stays open.
                    if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                        cursor.close()
                    }
                } catch (e: Exception) {
                }
            }
            // When the media store gives no file path for the URI, the URI's own path is used
            // instead.
            if (TextUtils.isEmpty(path)) {
                path = uri.path
            }

            if (!TextUtils.isEmpty(path)) {
                compression(path)
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                val fileName = Environment.getExternalStorageDirectory().toString() + "/dache/" + img_name
                val degree = MyBitmapUtil.getBitmapDegree(fileName)
                Logger.e("拍照得到图片的角度：" + degree.toString())
                // Only a quarter-turn EXIF angle rewrites the file; any other value sends the
                // photo as it was taken.
                if (degree == 90 || degree == 180 || degree == 270) {
                    try {
                        val bmp = MyBitmapUtil.rotateBitmapByDegree(MyBitmapUtil.getFileBitmap(File(fileName)), degree)
                        if (MyBitmapUtil.saveBitmapFile(bmp, File(fileName))) {
                            compression(fileName)
                        } else {
                            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    compression(fileName)
                }
            }
        } else if (requestCode == 222 && resultCode == 333) {
            val userId = SharedPreferencesHelper.getInt(this, "userId")
            val tourId = SharedPreferencesHelper.getString(this, "tourId")
            val findr = FindOldTeam(userId, tourId)
            MainActivity2.getInstance()!!.socketManager.findOldTeam(findr)
            oldTeamInfoResults()
        }
    }

    fun compression(path: String?) {
        Logger.e("path = $path")
        val uri = CusLoanUtils.compression(this, path)
        // A null result from compression means the image is neither shown nor uploaded.
        uri?.let {
            Logger.e("compressLocalPath = $it")
            val imageItem = CusloanUploadImageItem()
            imageItem.filePath = it
            // The local bubble is added before the upload starts and shows the compressed file, so
            // it stays in the list even if the upload fails.
            sendImageMsg(it)
            // The item is kept in uploadIv only when uploadType is 1.
            if (uploadType == 1) {
                uploadIv = imageItem
            }
            loadPicture(imageItem)
        }
    }

    /**
     * 上传图片
     */
    private fun loadPicture(imageItem: CusloanUploadImageItem) {
        isUploading = true
        val imageFile = File(imageItem.filePath)
        Logger.e("上传文件名 = " + imageFile.name)
        // The upload runs on a plain thread, so sendImage is also called off the main thread. The
        // server reply must be exactly "1" to count as success, and isUploading is cleared on both
        // outcomes.
        Thread {
            if ("1" == FileImageUpload.uploadFile(imageFile, "http://203.0.113.10/imagemsg")) {
                sendImage(imageFile.name)
                Logger.e("上传成功~！")
                isUploading = false
            } else {
                Logger.e("上传失败~！")
                isUploading = false
            }
        }.start()
    }

    /**
     * 上传语音
     */
    private fun loadVoice(voiceTime: Int, filePath: String) {
        val imageFile = File(filePath)
        Logger.e("上传语音名 = " + imageFile.name)
        Thread {
            // Only the uploaded file's name goes to sendVoice, not the local path.
            if ("1" == FileAudioUpload.uploadFile(imageFile, "http://203.0.113.10/voicemsg")) {
                sendVoice(voiceTime, imageFile.name)
                Logger.e("上传成功~！")
                isUploading = false
            } else {
                Logger.e("上传失败~！")
                isUploading = false
            }
        }.start()
    }

    /**
     * 消息提示
     */
    private fun sendImageMsg(imageUrl: String) {
        val activity = this@TeamChatActivity2
        val username = SharedPreferencesHelper.getString(this@TeamChatActivity2, "nickname")
        val userId = SharedPreferencesHelper.getInt(activity, "userId")
        val msgList = ArrayList<IMMessage>()
        val imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.image
        imMessage.name = username
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        imMessage.resId = R.mipmap.team_member1
        imMessage.imageUrl = imageUrl
        msgList.add(imMessage)
        // The first message builds the adapter, with stackFromEnd so the list starts at the
        // bottom. Later messages are appended and scrolled to the last index; with 5 items that is
        // position 4.
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(activity, msgList)
            val llManager = LinearLayoutManager(activity)
            llManager.stackFromEnd = true
            mMsgList.layoutManager = llManager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(msgList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * 消息提示
     */
    private fun sendVoiceMsg(voiceTime: Int, voiceUrl: String) {
        val activity = this@TeamChatActivity2
        val userId = SharedPreferencesHelper.getInt(activity, "userId")
        val username = SharedPreferencesHelper.getString(activity, "nickname")
        val imageFile = File(voiceUrl)
        Logger.e("语音文件名 = " + imageFile.name)
        val msgList = ArrayList<IMMessage>()
        val imMessage = IMMessage()
        imMessage.direction = MsgDirectionEnum.Out
        imMessage.msgType = MsgTypeEnum.audio
        imMessage.name = username
        imMessage.resId = R.mipmap.team_member1
        imMessage.voiceUrl = voiceUrl
        imMessage.voiceTime = voiceTime
        imMessage.headUrl = HeadImageUrl.getUrl(userId)
        msgList.add(imMessage)
        if (mAdapter == null) {
            mAdapter = MsgDetailAdapter(activity, msgList)
            val llManager = LinearLayoutManager(activity)
            llManager.stackFromEnd = true
            mMsgList.layoutManager = llManager
            mMsgList.adapter = mAdapter
            mMsgList.scrollToPosition(msgList.size - 1)
        } else {
            mAdapter!!.addAllLast(msgList)
            mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    /**
     * 上传语音成功发送语音链接
     */
    private fun sendVoice(voiceTime: Int, content: String) {
        val activity = this@TeamChatActivity2
        val userId = SharedPreferencesHelper.getInt(activity, "userId")
        val tourId = SharedPreferencesHelper.getString(activity, "tourId")
        val voiceMsg = VoiceMsg(userId, tourId, content, voiceTime)
        MainActivity2.getInstance()!!.socketManager.voiceMsg(voiceMsg)
    }

    private inner class TCOnItemClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // current picks the emoji page the tap came from; this throws if faceAdapters is still
            // null.
            val faceAdapter = faceAdapters!![current]
            val emoji = faceAdapter.getItem(position) as ChatEmoji
            if (emoji.id == R.drawable.face_del_icon) {
                val index = mMessageEdit.selectionStart
                val text = mMessageEdit.text.toString()
                if (index > 0) {
                    // substring(index - 1) runs to the end of the text, so it equals "]" only when
                    // the cursor sits right after a final "]". For example, with "hi[smile]" and
                    // the cursor at 9, delete(2, 9) leaves "hi".
                    val sub = text.substring(index - 1)
                    if ("]" == sub) {
                        val start = text.lastIndexOf("[")
                        mMessageEdit.text.delete(start, index)
                        return
                    }
                    // Otherwise one character before the cursor is removed; at index 0 nothing is
                    // deleted.
                    mMessageEdit.text.delete(index - 1, index)
                }
            }
            // An emoji with an empty character inserts nothing.
            if (!TextUtils.isEmpty(emoji.character)) {
                val spannableString = FaceConversionUtil.getInstace()
                        .addFace(applicationContext, emoji.id, emoji.character)
                mMessageEdit.append(spannableString)
            }
        }
    }
}
