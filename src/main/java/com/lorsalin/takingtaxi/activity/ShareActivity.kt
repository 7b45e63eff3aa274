/*
 * Shows the share screen and turns taps on the WeChat and Moments icons into a web-page share
 * through a WeChat helper created in initWidget. Both shares send the same description, title,
 * launcher icon and a page on Constants.HOST; they differ only in the first argument to shareWeb.
 */
package com.lorsalin.takingtaxi.activity

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.WeChat
import com.lorsalin.takingtaxi.view.TitleView

class ShareActivity : BaseActivity(),View.OnClickListener {

    private lateinit var mViewWechat: ImageView

    private lateinit var mViewMoment: ImageView

    private lateinit var mViewQQ: ImageView

    private lateinit var mViewQZone: ImageView

    private lateinit var mTitleView: TitleView

    private lateinit var weChat: WeChat

    override fun getRootLayoutId(): Int = R.layout.activity_share

    /**
     * weChat is built here, so onClick must not run before initWidget or the lateinit field
     * throws.
     */
    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(resources.getString(R.string.text_share))
        weChat = WeChat(this);
    }

    override fun setOnClickListener() {
        mViewWechat.setOnClickListener(this)
        mViewMoment.setOnClickListener(this)
        mViewQQ.setOnClickListener(this)
        mViewQZone.setOnClickListener(this)
    }

    override fun onClick(view: View) {

        when (view.id) {

            R.id.share_wechat -> {
                // The launcher icon is decoded again on every tap and passed to shareWeb as the
                // share image.
                val mImageBitrap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
                weChat.shareWeb(0, "描述", "标题", "http://" + Constants.HOST + "/wshare.html", mImageBitrap);
            }
            R.id.share_moments -> {
                val mImageBitrap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
                weChat.shareWeb(1, "描述", "标题", "http://" + Constants.HOST + "/wshare.html", mImageBitrap);
            }

        }

    }


    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        mViewWechat = findViewById(R.id.share_wechat)
        mViewMoment = findViewById(R.id.share_moments)
        mViewQQ = findViewById(R.id.share_qq)
        mViewQZone = findViewById(R.id.share_qzone)
    }


}
