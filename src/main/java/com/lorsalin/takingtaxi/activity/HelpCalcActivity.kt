/*
 * Shows the calculation help screen: it binds the title view from activity_help_calc and sets the
 * title from the text_calc string, with no click handling.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

class HelpCalcActivity : BaseActivity() {
    private lateinit var mTitleView: TitleView

    override fun setOnClickListener() {

    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_calc))
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_help_calc
    }
}
