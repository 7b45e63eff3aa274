/*
 * Lets the user pick one of three pricing modes from three tappable rows, then forwards that
 * choice to the next screen. initWidget reads the ride details from the launching intent and hides
 * rows according to carType. Taps on the rows go through onClick to resetChecked, which redraws
 * all three rows and writes type. When the next button is tapped, type and the intent values are
 * bundled and sent to TargetedActivity if the stored "userId" equals targetId, otherwise to
 * MeteredActivity.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.showame.setting.utils.SharedPreferencesHelper

class ValuationActivity : BaseActivity(), View.OnClickListener {

    private lateinit var titleText : TextView
    private lateinit var oneLayout : RelativeLayout
    private lateinit var twoLayout : RelativeLayout
    private lateinit var threeLayout : RelativeLayout
    private lateinit var oneImage : ImageView
    private lateinit var twoImage : ImageView
    private lateinit var threeImage : ImageView
    /**
     * Starts at 0, which matches no row id, so the first tap on any row always passes the guard in
     * onClick.
     */
    private var selectId : Int = 0 //记录选择的ID
    private var type = 1 //1 表示打表计价 2 表示一口价 3表示预估价
    private var precent : Int = 0
    private var targetId = 0
    private var carType = 0
    private var routePrecent : Double = 0.0
    private var name : String? = ""

    override fun findViewsById() {
        titleText = findViewById(R.id.title_text)
        oneLayout = findViewById(R.id.one_layout)
        twoLayout = findViewById(R.id.two_layout)
        threeLayout = findViewById(R.id.three_layout)
        oneImage = findViewById(R.id.one_view)
        twoImage = findViewById(R.id.two_view)
        threeImage = findViewById(R.id.three_view)
    }

    /**
     * Needs findViewsById to have run first, because the lateinit views are touched here and would
     * throw if still unset.
     */
    override fun initWidget() {
        super.initWidget()
        titleText.text = "计价方式"
        precent = intent.getIntExtra("precent",0)
        targetId = intent.getIntExtra("targetId",0)
        carType = intent.getIntExtra("carType",0)
        routePrecent = intent.getDoubleExtra("routePrecent",0.0)
        name = intent.getStringExtra("name")
        // carType 1 hides the third row. Values 2, 3, 4, 5, 8 and 9 hide the first row and
        // preselect the second, setting type to 2. Any other value, including a missing extra read
        // as 0, leaves all three rows shown and type at 1.
        if(carType == 1){
            threeLayout.visibility = View.GONE
        }
        else if(carType == 2 || carType == 3 || carType == 4 || carType == 5 || carType == 8 || carType == 9){
            oneLayout.visibility = View.GONE
            // selectId is not updated here, so a later tap on the second row still passes the
            // guard and simply redraws the same state.
            resetChecked(R.id.two_layout)
        }
    }

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener(this)
        findViewById<View>(R.id.next_text).setOnClickListener(this)
        oneLayout.setOnClickListener(this)
        twoLayout.setOnClickListener(this)
        threeLayout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v!! throws if the listener is ever handed a null view.
        when(v!!.id){
            R.id.back_layout -> finish()
            R.id.next_text -> {
                val bundle = Bundle()
                bundle.putInt("type",type)
                bundle.putInt("precent",precent)
                bundle.putInt("targetId",targetId)
                // Only the metered branch also carries routePrecent and name; the targeted branch
                // receives just type, precent and targetId.
                if(SharedPreferencesHelper.getInt(this,"userId") == targetId){
                    startActivity(TargetedActivity::class.java,bundle)
                }
                else{
                    bundle.putDouble("routePrecent",routePrecent)
                    bundle.putString("name",name)
                    startActivity(MeteredActivity::class.java,bundle)
                }
            }
            R.id.one_layout -> {
                // Tapping the row that is already selected returns early, so nothing is redrawn
                // and type keeps its value.
                if(v.id == selectId) return
                selectId = v.id
                resetChecked(selectId)
            }
            R.id.two_layout -> {
                if(v.id == selectId) return
                selectId = v.id
                resetChecked(selectId)
            }
            R.id.three_layout -> {
                if(v.id == selectId) return
                selectId = v.id
                resetChecked(selectId)
            }
        }
    }

    /**
     * Highlights the row whose id is passed in, clears the other two rows, and stores that row's
     * pricing mode in type, which onClick later sends on.
     */
    private fun resetChecked(id : Int){
        when(id){
            R.id.one_layout -> {
                oneLayout.setBackgroundResource(R.drawable.shape_solid_white_stroke_50ad3a_corner5)
                twoLayout.setBackgroundResource(R.drawable.shape_corner5_white)
                threeLayout.setBackgroundResource(R.drawable.shape_corner5_white)
                oneImage.setImageResource(R.mipmap.checkon)
                twoImage.setImageResource(R.mipmap.checkoff)
                threeImage.setImageResource(R.mipmap.checkoff)
                type = 1
            }

            R.id.two_layout -> {
                twoLayout.setBackgroundResource(R.drawable.shape_solid_white_stroke_50ad3a_corner5)
                oneLayout.setBackgroundResource(R.drawable.shape_corner5_white)
                threeLayout.setBackgroundResource(R.drawable.shape_corner5_white)
                twoImage.setImageResource(R.mipmap.checkon)
                oneImage.setImageResource(R.mipmap.checkoff)
                threeImage.setImageResource(R.mipmap.checkoff)
                type = 2
            }

            else -> {
                // Any id other than the first two rows lands here. For example,
                // resetChecked(R.id.three_layout) highlights the third row and gives type 3.
                threeLayout.setBackgroundResource(R.drawable.shape_solid_white_stroke_50ad3a_corner5)
                twoLayout.setBackgroundResource(R.drawable.shape_corner5_white)
                oneLayout.setBackgroundResource(R.drawable.shape_corner5_white)
                threeImage.setImageResource(R.mipmap.checkon)
                twoImage.setImageResource(R.mipmap.checkoff)
                oneImage.setImageResource(R.mipmap.checkoff)
                type = 3
            }
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_valuation
    }

}
