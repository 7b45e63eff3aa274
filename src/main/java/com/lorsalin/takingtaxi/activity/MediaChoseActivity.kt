package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.R

class MediaChoseActivity : BaseActivity() {
    override fun setOnClickListener() {
        TODO("not implemented")
    }

    override fun findViewsById() {
        TODO("not implemented")
    }

    /**
     * Uses the about screen's layout instead of one of its own.
     */
    override fun getRootLayoutId(): Int {
        return R.layout.activity_about
    }
}
