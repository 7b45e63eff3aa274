/*
 * Lists help topics and opens HelpContentActivity for the one tapped. Each of the three text views
 * writes its own "type" code into one shared Bundle and then starts that activity. Codes 1, 2 and
 * 3 select the sections HelpContentActivity inflates, and its code 4 is never sent from here.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

class HelpMainActivity : BaseActivity() {

    /**
     * This Bundle is reused across clicks. putInt replaces its single "type" entry each time, so
     * tapping onHelpCalc after onHelpUse sends 2, not both values.
     */
    private val bundle = Bundle()

    private lateinit var mTitleView: TitleView

    private lateinit var onHelpUse: TextView
    private lateinit var onHelpCalc: TextView
    private lateinit var onHelpFind: TextView

    override fun setOnClickListener() {
        onHelpUse.setOnClickListener {
            bundle.putInt("type", 1)
            startActivity(HelpContentActivity::class.java, bundle)
        }

        onHelpCalc.setOnClickListener {
            bundle.putInt("type", 2)
            startActivity(HelpContentActivity::class.java, bundle)
        }

        onHelpFind.setOnClickListener {
            bundle.putInt("type", 3)
            startActivity(HelpContentActivity::class.java, bundle)
        }
    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_help))
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        onHelpUse = findViewById(R.id.onHelpUse) as TextView
        onHelpCalc = findViewById(R.id.onHelpCalc) as TextView
        onHelpFind = findViewById(R.id.onHelpFind) as TextView
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_help_main
    }
}
