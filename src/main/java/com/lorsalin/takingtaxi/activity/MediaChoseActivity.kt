/*
 * Screen that shows the activity_about layout and binds no views or click handlers.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.R

class MediaChoseActivity : BaseActivity() {
    override fun setOnClickListener() {
    }

    override fun findViewsById() {
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_about
    }
}
