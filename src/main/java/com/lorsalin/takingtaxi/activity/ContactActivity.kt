/*
 * Shows the contact screen: it inflates its layout, binds the title view and sets the contact
 * title; it has no click handling.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

class ContactActivity : BaseActivity() {

    private lateinit var mTitleView: TitleView;

    override fun initWidget() {
        // mTitleView is lateinit, so findViewsById must have run before this line.
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_contact));
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_contact;
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView);
    }


    /**
     * There are no clickable views to wire.
     */
    override fun setOnClickListener() {

    }
}
