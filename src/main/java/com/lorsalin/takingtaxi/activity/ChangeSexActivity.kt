/*
 * Lets the user pick one of two options, seeded from the "sex" preference, and sends the choice
 * through MainActivity2's socketManager. The reply comes back on the RxBus observable that
 * register() fetches under key 1009. initWidget registers that observable first, seeds the radio
 * buttons and wires the save button, then subscribes through result(). The views must already be
 * bound by findViewsById when initWidget runs. On reply code 0 the sent value is stored, returned
 * under result code 200 and the activity finishes; any other code only shows the reply content.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.RadioGroup
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ChangeSex
import com.lorsalin.takingtaxi.vo.ContentVo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ChangeSexActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned by register() before result() subscribes to it; the same instance is later passed
     * to unRegister.
     */
    private lateinit var changeSexOb: Observable<Any>
    private lateinit var mTitleView: TitleView
    private lateinit var mRadioGroup : RadioGroup
    private lateinit var mLayoutMale : LinearLayout
    private lateinit var mLayoutFemale : LinearLayout
    private lateinit var mRadioMale : RadioButton
    private lateinit var mRadioFemale : RadioButton

    /**
     * Holds 0 when the female button is chosen and 1 for male; it stays -1 until the preference is
     * read.
     */
    var sex = -1
    /**
     * Copy of sex taken when save is pressed, so a toggle made while waiting for the reply is not
     * what gets stored or returned.
     */
    private var sentSex = -1

    override fun initWidget() {
        super.initWidget()
        register()
        mTitleView.setTitle(getString(R.string.text_change_sex))
        mTitleView.setRightText(getString(R.string.text_save))

        // Any stored value other than 0 checks male below, but sex keeps the raw value until the
        // user changes it, so a stored 2 is sent as 2 if saved untouched.
        sex = SharedPreferencesHelper.getInt(this,"sex")

        if(sex == 0){
            mRadioFemale.isChecked=true
            mRadioMale.isChecked = false
        }else{
            mRadioFemale.isChecked=false
            mRadioMale.isChecked = true
        }


        // Sends the stored userId with the current selection; the !! throws if MainActivity2 has
        // no instance.
        mTitleView.setRight { val i = SharedPreferencesHelper.getInt(this@ChangeSexActivity, "userId")
            sentSex = this@ChangeSexActivity.sex
            val sex = ChangeSex(i, this@ChangeSexActivity.sex)
            MainActivity2.getInstance()!!.socketManager.changeSex(sex)
        }

        // Keeps sex in step when a button is checked directly; any other id leaves sex unchanged.
        mRadioGroup.setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                R.id.change_sex_female -> {
                    sex = 0
                }

                R.id.change_sex_male -> {
                    sex = 1
                }
            }
        }
        // Runs after register() so changeSexOb is initialized before subscribing.
        result()
    }

    private fun result() {
        // Each emission is cast to ContentVo, so any other type throws; the UI work is posted with
        // runOnUiThread.
        changeSexOb.subscribe(Consumer { any: Any? ->
            var vo = any as ContentVo
            runOnUiThread( Runnable {
                if(vo.code == 0){
                    Logger.e("sex = $sex")
                    SharedPreferencesHelper.putInt(this,"sex",sentSex)
                    T.showMine(vo.content.toString())
                    val intent = Intent()
                    intent.putExtra("sex",sentSex)
                    setResult(200 , intent)
                    finish()
                }else{
                    T.showMine(vo.content.toString())
                }
            })
        })
    }

    private fun register() {
        changeSexOb  = RxBus.getInstance().register(1009)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same key and observable as register() so this subscription is detached from the
        // bus.
        RxBus.getInstance().unRegister(1009, changeSexOb)
    }

    /**
     * Tapping a whole row sets both buttons explicitly and updates sex, mirroring the radio-group
     * listener.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.change_sex_layout_female -> {
                mRadioFemale.setChecked(true)
                mRadioMale.setChecked(false)
                sex = 0
            }

            R.id.change_sex_layout_male -> {
                mRadioMale.setChecked(true)
                mRadioFemale.setChecked(false)
                sex = 1
            }
        }
    }

    override fun setOnClickListener() {
        mLayoutMale.setOnClickListener(this)
        mLayoutFemale.setOnClickListener(this)
    }

    override fun getRootLayoutId() : Int {
        return R.layout.activity_change_sex
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mRadioGroup = findViewById(R.id.change_sex_group) as RadioGroup
        mLayoutMale = findViewById(R.id.change_sex_layout_male) as LinearLayout
        mLayoutFemale = findViewById(R.id.change_sex_layout_female) as LinearLayout
        mRadioMale = findViewById(R.id.change_sex_male) as RadioButton
        mRadioFemale = findViewById(R.id.change_sex_female) as RadioButton
    }
}
