/*
 * Shows the pricing rules for one pricing mode, chosen by the integer "type" extra. initWidget
 * sets the heading text and inflates exactly one of the four ViewStubs, so only that mode's rule
 * layout ever enters the view tree.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.view.ViewStub
import android.widget.TextView

import com.lorsalin.takingtaxi.R

class ValuationRuleActivity : BaseActivity() {

    private lateinit var titleText : TextView
    private lateinit var describeText : TextView
    private lateinit var oneView : ViewStub
    private lateinit var twoView : ViewStub
    private lateinit var threeView : ViewStub
    private lateinit var fourView : ViewStub

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener {
            finish()
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_valuation_rule
    }

    override fun findViewsById() {
        titleText = findViewById(R.id.title_text)
        describeText = findViewById(R.id.describe_text)
        oneView = findViewById(R.id.one_view)
        twoView = findViewById(R.id.two_view)
        threeView = findViewById(R.id.three_view)
        fourView = findViewById(R.id.four_view)
    }

    override fun initWidget() {
        titleText.text = "计价规则"
        // extras!! throws when the activity is started with no extras at all. If the bundle lacks
        // "type", getInt returns 0, which then falls into the estimated-price case.
        val type = intent.extras!!.getInt("type")
        // Values 1, 2 and 4 each pick their own stub; 3, 0 and any other value show the
        // estimated-price rules.
        when(type){
            1 -> {
                describeText.text = "打表计价"
                oneView.inflate()
            }
            2 -> {
                describeText.text = "一口价"
                twoView.inflate()
            }
            4 -> {
                describeText.text = "顺风车"
                fourView.inflate()
            }
            else -> {
                describeText.text = "预估价"
                threeView.inflate()
            }
        }
    }

}
