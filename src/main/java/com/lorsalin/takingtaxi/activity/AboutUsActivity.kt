/*
 * Shows a static contact screen whose only setup is the title bar text, taken from the
 * text_contact string resource, with no click handling or server traffic.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

import io.reactivex.Observable

/**
 * 关于我们
 */
class AboutUsActivity:BaseActivity(),View.OnClickListener{
    private lateinit var mTitleView: TitleView
    private var getUpdateOb: Observable<Any>? = null

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_contact))
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
    }

    override fun setOnClickListener() {
    }

    override fun getRootLayoutId(): Int {
       return R.layout.activity_about_us
    }

    override fun onClick(v: View?) {
    }
}
