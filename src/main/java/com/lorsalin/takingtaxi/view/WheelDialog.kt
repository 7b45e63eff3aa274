/*
 * Shows a full-width dialog pinned to the screen bottom with three wheel pickers: one of three
 * fixed day labels and two of 00 to 59, suffixed 分 and 秒. onCreate inflates the layout first,
 * because setParams needs the window and initWheel2 looks its views up in that layout. Cancel and
 * confirm both go to onClick, which only dismisses, and no picked value is kept.
 */
package com.lorsalin.takingtaxi.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.lorsalin.takingtaxi.R
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView

class WheelDialog(val mContext: Context?) : Dialog(mContext, R.style.wheel_style), View.OnClickListener {

    private lateinit var hourWheelView: WheelView<String>
    private lateinit var minuteWheelView: WheelView<String>
    private lateinit var secondWheelView: WheelView<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wheel)
        setParams()
        initWheel2()
    }

    private fun setParams() {
        // Width is set to the screen width in pixels, and the edited attributes only take effect
        // once they are written back to the window.
        val attributes = window!!.attributes
        val displayMetrics = context!!.resources.displayMetrics
        attributes.width = displayMetrics.widthPixels
        attributes.gravity = Gravity.BOTTOM
        window!!.attributes = attributes
    }

    override fun onClick(v: View) {
        // Both buttons share this handler, so confirm closes the dialog just as cancel does.
        dismiss()
    }


    private fun initWheel2() {
        findViewById<View>(R.id.wheel_cancel).setOnClickListener(this)
        findViewById<View>(R.id.wheel_confirm).setOnClickListener(this)
        hourWheelView = findViewById(R.id.hour_wheelview) as WheelView<String>
        hourWheelView!!.setWheelAdapter(ArrayWheelAdapter(mContext))
        hourWheelView!!.setSkin(WheelView.Skin.Holo)
        hourWheelView!!.setWheelData(createHours())
        // One style instance is shared by all three wheels: selected text is blue at size 16 and
        // the rest is gray.
        val style = WheelView.WheelViewStyle()
        style.selectedTextColor = Color.parseColor("#0288ce")
        style.textColor = Color.GRAY
        style.selectedTextSize = 16
        hourWheelView!!.setStyle(style)

        minuteWheelView = findViewById(R.id.minute_wheelview) as WheelView<String>
        minuteWheelView!!.setWheelAdapter(ArrayWheelAdapter(mContext))
        minuteWheelView!!.setSkin(WheelView.Skin.Holo)
        minuteWheelView!!.setWheelData(createMinutes())

        minuteWheelView!!.setStyle(style)
        minuteWheelView!!.setExtraText("分", Color.parseColor("#0288ce"), 40, 70)


        secondWheelView = findViewById(R.id.second_wheelview) as WheelView<String>
        secondWheelView!!.setWheelAdapter(ArrayWheelAdapter(mContext))
        secondWheelView!!.setSkin(WheelView.Skin.Holo)
        // Seconds reuse the minute list, since both need the same 60 entries.
        secondWheelView!!.setWheelData(createMinutes())
        secondWheelView!!.setStyle(style)
        secondWheelView!!.setExtraText("秒", Color.parseColor("#0288ce"), 40, 70)
    }

    private fun createHours(): ArrayList<String> {
        val mHours = ArrayList<String>()
        mHours.add("今天")
        mHours.add("明天")
        mHours.add("后天")
        return mHours
    }

    /**
     * Zero-pads one-digit values so every label has two characters: i = 7 gives 07, and i = 42
     * gives 42.
     */
    fun createMinutes(): ArrayList<String> {
        val mMinutes = ArrayList<String>()
        for (i in 0..59) {
            if (i < 10) {
                mMinutes.add("0$i")
            } else {
                mMinutes.add("" + i)
            }
        }
        return mMinutes
    }
}
