package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MsgDetailAdapter
import com.lorsalin.takingtaxi.model.IMMessage
import com.lorsalin.takingtaxi.model.MsgDirectionEnum
import com.lorsalin.takingtaxi.model.MsgTypeEnum
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.socket.TeamChatPresenter
import com.lorsalin.takingtaxi.utils.HeadImageUrl
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.QRCode
import com.lorsalin.takingtaxi.view.AudioRecordTextView
import com.lorsalin.takingtaxi.view.TitleView
import com.showame.setting.utils.SharedPreferencesHelper
import java.util.ArrayList

class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener {
    private lateinit var mIvEmoji: ImageView
    private lateinit var mIvTake: ImageView
    private lateinit var mMessageEdit: EditText
    private lateinit var mTvSend: TextView
    private lateinit var mIvQrcode: ImageView
    private lateinit var mIvVoice: ImageView
    private var isShowEmoji = false
    private var isShowSpeak = false
    private var isShowRoute = false
    var isShowMap = false
    private var mAdapter: MsgDetailAdapter? = null
    lateinit var mTitleView: TitleView
    private lateinit var dialog: Dialog
    private lateinit var mCvRouteGo: CardView
    private lateinit var mCvRoute: CardView
    private lateinit var mTvSendVoice: AudioRecordTextView
    private var uploadType = 0
    var seatOpen = false
    internal var presenter: TeamChatPresenter? = null

    override fun setOnClickListener() {
        mTitleView.setLeft(object : TitleView.OnLeftClickListener {
            override fun OnLeftClick() {
                onBackPressed()
                hideKeyboard()
            }
        })
        mTitleView.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                Handler().postDelayed({ }, 100)
                getFilter()
            }
        })
        //打开关闭座位
        mTitleView.setClickRightImg2(object : TitleView.OnRightImgClickListener2 {
            override fun OnRightImgClick2() {
                Logger.e("点击座位状态 == $seatOpen")
                // seatOpen is only read here and never changed, so the button toggles correctly
                // only if it tracks the actual seat state.
                if (seatOpen) {
                    closeMember()
                } else {
                    openMember()
                }
            }
        })

        /**
         * 表情
         */
        mIvEmoji.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                hideKeyboard()
                // The flag is flipped after the visibility change, so false means the emoji panel
                // is currently hidden.
                if (!isShowEmoji) {
                    mEmojiLayout.visibility = View.VISIBLE
                } else {
                    mEmojiLayout.visibility = View.GONE
                }
                isShowEmoji = !isShowEmoji
            }
        })

        /**
         * 拍照上传
         */
        mIvTake.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                getPersimmions()
                uploadType = 1
                presenter!!.showPhotoPop()
            }
        })

        mMessageEdit.addTextChangedListener(MyTextWatcher())


        /**
         * 发送文字信息
         */
        mTvSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val userId = SharedPreferencesHelper.getInt(this@NewTeamChatActivity, "userId")
                val userName = SharedPreferencesHelper.getString(this@NewTeamChatActivity, "nickname")
                // Trimming with it <= ' ' removes spaces and control characters from both ends.
                // Whitespace-only input returns before the field is cleared, so it stays in the
                // box and nothing is sent.
                val content = mMessageEdit.text.toString().trim { it <= ' ' }
                if (content.isEmpty()) {
                    return
                }
                // The field is cleared before the message is shown and sent, so the local copy and
                // the outgoing text both use the trimmed content.
                mMessageEdit.setText("")

                val messages = ArrayList<IMMessage>()
                val message = IMMessage()
                message.content = content
                message.direction = MsgDirectionEnum.Out
                message.msgType = MsgTypeEnum.text
                message.name = userName
                message.time = System.currentTimeMillis()
                message.resId = R.mipmap.team_member1
                message.headUrl = HeadImageUrl.getUrl(userId)
                messages.add(message)

                // The first sent message builds the adapter, with stackFromEnd so a short list
                // sits at the bottom. Later messages are appended to the existing adapter rather
                // than replacing it.
                if (mAdapter == null) {
                    mAdapter = MsgDetailAdapter(this@NewTeamChatActivity, messages)
                    val manager = LinearLayoutManager(this@NewTeamChatActivity)
                    manager.stackFromEnd = true
                    mMsgList.layoutManager = manager
                    mMsgList.adapter = mAdapter
                    // With one message, size - 1 is 0, so this scrolls to that first item.
                    mMsgList.scrollToPosition(messages.size - 1)
                } else {
                    mAdapter!!.addAllLast(messages)
                    mMsgList.smoothScrollToPosition(mAdapter!!.itemCount - 1)
                }

                tvtip.visibility = View.GONE
                sendContentMsg(content)
            }
        })

        /***
         * 语音
         */
        mIvVoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                getAudioPersimmions()
                // When isShowSpeak is true, the hold-to-record view replaces the text field, and
                // the icon switches back to offer keyboard input.
                if (isShowSpeak) {
                    mMessageEdit.visibility = View.VISIBLE
                    mTvSendVoice.visibility = View.GONE
                    mIvVoice.setImageResource(R.mipmap.team_voice_bg_no)
                } else {
                    mMessageEdit.visibility = View.GONE
                    mTvSendVoice.visibility = View.VISIBLE
                    mIvVoice.setImageResource(R.mipmap.team_input_bg_no)
                }
                isShowSpeak = !isShowSpeak
            }
        })

        /***
         * 显示和隐藏地图
         */
        mCvRoute.setOnClickListener(object : View.OnClickListener {
            // Map panel cycle: hidden → shown with start points (isShowRoute true); start points →
            // panel hidden and both flags reset; drive route → start points. mMapView is made
            // visible on every tap, while hiding here hides only mRlMap.
            override fun onClick(view: View) {
                mMapView.visibility = View.VISIBLE
                if (isShowMap) {
                    if (isShowRoute) {
                        mRlMap.visibility = View.GONE
                        isShowMap = !isShowMap
                        isShowRoute = !isShowRoute
                        mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                    } else {
                        showMapStartPoint(presenter!!.mapStartList)
                        isShowRoute = !isShowRoute
                        mRouteImage.setImageResource(R.mipmap.team_loc_ho_bg)
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                    }

                } else {
                    mRlMap.visibility = View.VISIBLE
                    isShowMap = !isShowMap
                    isShowRoute = true
                    showMapStartPoint(presenter!!.mapStartList)
                    mRouteImage.setImageResource(R.mipmap.team_loc_ho_bg)
                    mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                }
            }
        })

        /***
         * 显示和隐藏导航
         */
        mCvRouteGo.setOnClickListener(object : View.OnClickListener {
            // Mirror of the mCvRoute cycle: hidden → shown with the drive route (isShowRoute
            // false); start points → drive route; drive route → both mMapView and mRlMap hidden.
            // Both flags and both icons must stay in step, or the next tap picks the wrong branch.
            override fun onClick(view: View) {
                if (isShowMap) {
                    if (isShowRoute) {
                        presenter!!.calculateDriveRoute()
                        presenter!!.onCalculateRouteSuccess()
                        isShowRoute = !isShowRoute
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_ho_bg)
                        mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                    } else {
                        mMapView.visibility = View.GONE
                        mRlMap.visibility = View.GONE
                        isShowMap = !isShowMap
                        isShowRoute = !isShowRoute
                        mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                        mRouteGoImage.setImageResource(R.mipmap.team_nav_no_bg)
                    }

                } else {
                    mRlMap.visibility = View.VISIBLE
                    mMapView.visibility = View.VISIBLE
                    isShowMap = !isShowMap
                    isShowRoute = false
                    presenter!!.calculateDriveRoute()
                    presenter!!.onCalculateRouteSuccess()
                    mRouteGoImage.setImageResource(R.mipmap.team_nav_ho_bg)
                    mRouteImage.setImageResource(R.mipmap.team_loc_no_bg)
                }
            }
        })



        /***
         * 按住语音发送语音消息
         */
        mTvSendVoice.setAudioFinishRecorderListener(object : AudioRecordTextView.AudioFinishRecorderListener {
            override fun onStart() {

            }

            override fun onFinished(seconds: Int, filePath: String) {
                Logger.e("onFinished: 录音完成，时长 = " + seconds + "路径 = " + filePath)
                // The recording is sent, then also added to the local list, so the sender sees it
                // without waiting for an echo.
                sendVoiceMsg(seconds, filePath)
                loadVoice(seconds, filePath)
            }
        })

        /***
         * 显示二维码
         */
        mIvQrcode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showQrcodeDialog()
            }
        })
    }

    fun showQrcodeDialog() {
        // A new Dialog is built on each tap and replaces the previous reference.
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Color 0 is fully transparent, so only the inflated layout is visible, and
        // FLAG_DIM_BEHIND darkens the activity behind it.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val relativeLayout = View.inflate(this, R.layout.team_qrcode_layout, null) as RelativeLayout
        dialog.setContentView(relativeLayout)
        val qrCode = relativeLayout.findViewById(R.id.qr_code) as ImageView
        val tourId = SharedPreferencesHelper.getString(this, "tourId")
        // If no tourId is stored, the dialog still opens, but with no QR image.
        if (!TextUtils.isEmpty(tourId)) {
            qrCode.setImageBitmap(QRCode.createQRCode(tourId))
        }

        dialog.show()
    }



}
