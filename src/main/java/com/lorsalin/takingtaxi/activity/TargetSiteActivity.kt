/*
 * Shows a screen whose title bar text comes from text_target_site; findViewsById must assign the
 * lateinit mTitleView before initWidget reads it.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

class TargetSiteActivity : BaseActivity() {

    private lateinit var mTitleView: TitleView

    override fun getRootLayoutId() = R.layout.activity_target_site

    override fun initWidget() {
        super.initWidget()

        mTitleView.title = getString(R.string.text_target_site)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
    }

    override fun setOnClickListener() {

    }
}
