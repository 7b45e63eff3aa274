/*
 * Shows one help article chosen by the launching intent. findViewsById binds the title view, four
 * ViewStubs and a title button. initWidget then reads the integer extra "type" and inflates only
 * the matching stub, so the other three sections never enter the layout.
 */
package com.lorsalin.takingtaxi.activity

import android.view.ViewStub
import android.widget.Button
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

class HelpContentActivity : BaseActivity() {

    private lateinit var mTitleView: TitleView

    private lateinit var oneView: ViewStub
    private lateinit var twoView: ViewStub
    private lateinit var threeView: ViewStub
    private lateinit var billView: ViewStub

    private lateinit var mContentTitle: Button

    override fun setOnClickListener() {

    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_help))
        // The default -1, and any value other than 1 to 4, matches no branch, so no stub is
        // inflated and the content title keeps its layout text.
        when (intent.getIntExtra("type", -1)) {
            1 -> {
                // Type 1 leaves mContentTitle unchanged. A ViewStub can be inflated only once, so
                // a second initWidget call would throw.
                oneView.inflate()
            }
            2 -> {
                twoView.inflate()
                mContentTitle.text = "拼车费用如何计算"
            }
            3 -> {
                threeView.inflate()
                mContentTitle.text = "找不到队友怎么办"
            }
            4 -> {
                billView.inflate()
                mContentTitle.text = "如何计费"
            }
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        oneView = findViewById(R.id.one_view) as ViewStub
        twoView = findViewById(R.id.two_view) as ViewStub
        threeView = findViewById(R.id.three_view) as ViewStub
        billView = findViewById(R.id.bill_view) as ViewStub
        mContentTitle = findViewById(R.id.help_content_title) as Button
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_help_content
    }
}
