/*
 * Shows a menu of feedback categories and opens the matching follow-up screen when a row is
 * tapped. findViewsById binds the title and six rows, setOnClickListener routes every row to this
 * activity, and onClick maps the tapped row's id to a destination. Five rows open
 * FeedbackSecondActivity with a Bundle holding a numeric "type" and a display "name". The "other"
 * row opens FeedbackOtherActivity with no extras.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.TitleView

class FeedbackActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTitleView: TitleView
    private lateinit var mViewOther: RelativeLayout//其他选项
    private lateinit var no_find_team: RelativeLayout//找不到队友
    private lateinit var no_count_free: RelativeLayout//不知道怎么算拼车费
    private lateinit var no_behavior: RelativeLayout//司机或队友有不文明行为
    private lateinit var no_function: RelativeLayout//本应用功能无法使用
    private lateinit var app_out: RelativeLayout//本应用异常退出

    override fun getRootLayoutId(): Int = R.layout.activity_feedback

    override fun initWidget() {
        super.initWidget()
        // mTitleView is lateinit, so this line throws UninitializedPropertyAccessException unless
        // findViewsById has already run.
        mTitleView.setTitle(getString(R.string.text_feedback))
    }

    /**
     * One listener, this activity, serves all six rows, so onClick must tell them apart by view
     * id.
     */
    override fun setOnClickListener() {
        mViewOther.setOnClickListener(this)
        no_find_team.setOnClickListener(this)
        no_count_free.setOnClickListener(this)
        no_behavior.setOnClickListener(this)
        no_function.setOnClickListener(this)
        app_out.setOnClickListener(this)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mViewOther = findViewById(R.id.feedback_other) as RelativeLayout
        no_find_team = findViewById(R.id.no_find_team) as RelativeLayout
        no_count_free = findViewById(R.id.no_count_free) as RelativeLayout
        no_behavior = findViewById(R.id.no_behavior) as RelativeLayout
        no_function = findViewById(R.id.no_function) as RelativeLayout
        app_out = findViewById(R.id.app_out) as RelativeLayout
    }

    /**
     * A view id not listed below falls through the when and does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.no_find_team -> {
                val bundle = Bundle()
                // Each category carries a distinct "type" from 1 to 5 in row order, plus its label
                // as "name". For example, a tap on no_count_free sends type 2.
                bundle.putInt("type",1)
                bundle.putString("name","找不到队友")
                startActivity(FeedbackSecondActivity::class.java,bundle)
            }
            R.id.no_count_free -> {
                val bundle = Bundle()
                bundle.putInt("type",2)
                bundle.putString("name","不知道怎么算拼车费")
                startActivity(FeedbackSecondActivity::class.java,bundle)
            }
            R.id.no_behavior -> {
                val bundle = Bundle()
                bundle.putInt("type",3)
                bundle.putString("name","司机或队友有不文明行为")
                startActivity(FeedbackSecondActivity::class.java,bundle)
            }
            R.id.no_function -> {
                val bundle = Bundle()
                bundle.putInt("type",4)
                bundle.putString("name","本应用功能无法使用")
                startActivity(FeedbackSecondActivity::class.java,bundle)
            }
            R.id.app_out -> {
                val bundle = Bundle()
                bundle.putInt("type",5)
                bundle.putString("name","本应用异常退出")
                startActivity(FeedbackSecondActivity::class.java,bundle)
            }
            // Unlike the five categories above, this branch passes no Bundle, so the next screen
            // receives no "type" or "name".
            R.id.feedback_other -> {
                startActivity(FeedbackOtherActivity::class.java)
            }
        }
    }

}
