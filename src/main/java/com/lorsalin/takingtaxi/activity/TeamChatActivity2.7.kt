package com.lorsalin.takingtaxi.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.adapter.ViewPagerAdapter
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.MyBitmapUtil
import com.lorsalin.takingtaxi.view.AudioRecordButton

// This file shows part of the class TeamChatActivity2: its view factories for map markers,
// the paging and dot indicator of the emoji pager, and the click and voice-recording wiring.
// Members used here but declared in other parts:
//   private fun loadVoice(voiceTime: Int, filePath: String)
//   private fun sendVoiceMsg(voiceTime: Int, voiceUrl: String)
//   private inner class TCOnItemClickListener : AdapterView.OnItemClickListener
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener
{
    private lateinit var mVpContains: ViewPager
    var pageViews: ArrayList<View>?=null//显示的page页
    var pointViews: ArrayList<ImageView>?=null//点集合工具集

    lateinit var pointLayout: LinearLayout//显示的几个点
    var current = 0//当前页面
    lateinit var voiceBtn : AudioRecordButton

    private var emojis: List<List<ChatEmoji>>? = null //表情列表
    var faceAdapters: MutableList<FaceAdapter>?=null//表情页对应的适配器

    private lateinit var mRouteImage: ImageView
    private lateinit var mRouteGoImage: ImageView
    private lateinit var mShrinkMemberImage: ImageView

    fun getMyView(bitmap: Bitmap?, name: String?): View {
        // With a null root, the layout's own root LayoutParams are not applied. The view is built
        // standalone for use as a marker image.
        val marker = layoutInflater.inflate(R.layout.mymarker, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        // Ordinary markers get a 4px white border around the avatar. The member variant uses green
        // and the captain variant uses 5px.
        markerIv.setImageBitmap(MyBitmapUtil.getInstance().borderFromBitmap(bitmap, 4.0f, Color.parseColor("#ffffff")))
        // Both a null and an empty name fall back to the placeholder "no nickname" text.
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    fun getMyViewForMember(bitmap: Bitmap?, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.marker_member, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageBitmap(MyBitmapUtil.getInstance().borderFromBitmap(bitmap, 4.0f, Color.parseColor("#00ff00")))
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    fun getMyViewForId(headId: Int, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.mymarker, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        // Resource avatars are shown as is, with no border drawn.
        markerIv.setImageResource(headId)
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    fun getMyViewForMemberId(headId: Int, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.marker_member, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageResource(headId)
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    fun getCaptainMyView(bitmap: Bitmap?, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.mymarker_captain, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        // The captain marker has a thicker border than the 4px used for other markers.
        markerIv.setImageBitmap(MyBitmapUtil.getInstance().borderFromBitmap(bitmap, 5.0f, Color.parseColor("#ffffff")))
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    fun getCaptainMyView(headId: Int, name: String?): View {
        val marker = layoutInflater.inflate(R.layout.mymarker_captain, null)
        val markerIv = marker.findViewById(R.id.marker_iv_head) as ImageView
        val markerTv = marker.findViewById(R.id.marker_tv_val) as TextView
        markerIv.setImageResource(headId)
        if (TextUtils.isEmpty(name))
            markerTv.text = "暂无昵称"
        else
            markerTv.text = name
        return marker
    }

    private fun initData() {
        mVpContains.adapter = ViewPagerAdapter(pageViews)
        // Page 0 is a blank spacer, so the first emoji grid is page 1 and its index in emojis and
        // faceAdapters is 0.
        mVpContains.currentItem = 1
        current = 0
        mVpContains.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) // 页卡切换后
            {
                // Maps the pager position to an index in emojis and faceAdapters. For example,
                // position 2 gives emoji page 1.
                current = position - 1
                draw_Point(position)
                // Landing on either blank spacer bounces back to the nearest grid page. With 3
                // emoji pages, the pager has 5 pages: a blank page at 0, grids at 1 to 3, and a
                // blank page at 4.
                if (position == pointViews!!.size - 1 || position == 0) {
                    if (position == 0) {

                        mVpContains.currentItem = position + 1

                        pointViews!![1].setBackgroundResource(R.mipmap.d2)
                    } else {
                        // At the trailing spacer, current is size - 2 (3 in the example), which is
                        // also the position of the last grid page.
                        mVpContains.currentItem = current

                        pointViews!![current].setBackgroundResource(R.mipmap.d2)
                    }
                }


            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}

            override fun onPageScrollStateChanged(arg0: Int) {

            }
        })

    }

    //绘制游标背景
    fun draw_Point(index : Int) {
        // Starts at 1 to skip the hidden dot of the leading spacer. The trailing spacer's dot is
        // reset here too, but it stays GONE.
        for (i in 1 until pointViews!!.size) {
            if (index == i) {
                pointViews!![i].setBackgroundResource(R.mipmap.d2)
            } else {
                pointViews!![i].setBackgroundResource(R.mipmap.d1)
            }
        }
    }

    //初始化游标
    private fun initPoint() {
        pointViews = ArrayList()
        // Needs initViewPager to have filled pageViews first. There is one dot per page, spacers
        // included, so dot indices match pager positions.
        for (i in pageViews!!.indices) {
            val imageView = ImageView(this)
            imageView.setBackgroundResource(R.mipmap.d1)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            layoutParams.leftMargin = 10
            layoutParams.rightMargin = 10
            // These raw ints are pixels, not dp.
            layoutParams.width = 8
            layoutParams.height = 8
            pointLayout.addView(imageView, layoutParams)
            // Spacer pages get no visible dot.
            if (i == 0 || i == pageViews!!.size - 1) {
                imageView.visibility = View.GONE
            }
            // Matches the pager's starting page set in initData.
            if (i == 1) {
                imageView.setBackgroundResource(R.mipmap.d2)
            }
            pointViews!!.add(imageView)


        }
    }

    //初始化表情
    private fun initViewPager() {

        pageViews = ArrayList()
        // Leading blank spacer. Swiping onto it is bounced back in onPageSelected.
        var view = View(this@TeamChatActivity2)
        view.setBackgroundColor(0)
        pageViews!!.add(view)
        faceAdapters = ArrayList()
        for (i in emojis!!.indices) {
            val gv = GridView(this@TeamChatActivity2)
            val adapter = FaceAdapter(this@TeamChatActivity2, emojis!![i])
            faceAdapters!!.add(adapter)
            gv.adapter = adapter
            gv.onItemClickListener = TCOnItemClickListener()
            // Seven emojis per row on each grid page.
            gv.numColumns = 7
            gv.setBackgroundColor(0)
            gv.horizontalSpacing = 1
            gv.verticalSpacing = 1
            gv.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            gv.cacheColorHint = 0
            gv.setPadding(5, 0, 5, 0)
            gv.selector = ColorDrawable(Color.TRANSPARENT)
            gv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gv.gravity = Gravity.CENTER
            pageViews!!.add(gv)
        }
        // Trailing blank spacer, counterpart of the one at index 0.
        view = View(this@TeamChatActivity2)
        view.setBackgroundColor(0)
        pageViews!!.add(view)

    }

    override fun setOnClickListener()
    {
        // Every tap target is routed to this activity's onClick.
        findViewById<View>(R.id.send_layout).setOnClickListener(this)
        mShrinkMemberImage.setOnClickListener(this)
        findViewById<View>(R.id.tv_yue).setOnClickListener(this)
        findViewById<View>(R.id.tv_pay).setOnClickListener(this)
        findViewById<View>(R.id.share_image).setOnClickListener(this)
        findViewById<View>(R.id.voice_image).setOnClickListener(this)
        findViewById<View>(R.id.emoji_image).setOnClickListener(this)
        findViewById<View>(R.id.photo_image).setOnClickListener(this)
        findViewById<View>(R.id.location_image).setOnClickListener(this)
        findViewById<View>(R.id.pay_image).setOnClickListener(this)
        mRouteGoImage.setOnClickListener(this)
        mRouteImage.setOnClickListener(this)

        voiceBtn.setAudioFinishRecorderListener(object : AudioRecordButton.AudioFinishRecorderListener {
            override fun onFinished(seconds: Int, filePath: String) {
                Logger.e("onFinished: 录音完成，时长 = " + seconds + "路径 = "+filePath)

                // The recorded file's path and duration go to both the send call and the local
                // playback list, with sending done first.
                sendVoiceMsg(seconds, filePath)
                loadVoice(seconds, filePath)

            }

            override fun onStart() {
            }
        })
    }
}
