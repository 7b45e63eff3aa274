/*
 * Lets the user pick a departure day, hour and minute from three scroll pickers and returns the
 * choice to the calling activity as a "time" string extra. findViewsById binds the title bar and
 * pickers, which initWidget then uses. initWidget sets the title and confirm text, fills the
 * pickers through setDate, and installs the confirm handler. That handler reads the current
 * selections, formats them and finishes the activity.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.view.View
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.TimeUtil
import com.lorsalin.takingtaxi.view.ScrollPickerView
import com.lorsalin.takingtaxi.view.TitleView
import java.util.Calendar

class UpdateStartTimeActivity : BaseActivity(), View.OnClickListener {
    override fun getRootLayoutId(): Int {
        return R.layout.activity_update_start_time
    }

    private lateinit var mTitleView: TitleView
    private var mContext: UpdateStartTimeActivity? = null
    private lateinit var mHourView: ScrollPickerView
    private lateinit var mMinuteView: ScrollPickerView
    private lateinit var mDayView: ScrollPickerView
    /**
     * These lists hold the picker labels. The position of a day in days is also used as its offset
     * in days from today.
     */
    private val days = ArrayList<String>()
    private val hours = ArrayList<String>()
    private val minutes = ArrayList<String>()

    override fun initWidget() {
        super.initWidget()
        mContext = this
        mTitleView.setTitle("修改出发时间")
        mTitleView.rightText = "确认"
        mTitleView.setRightTextColor(R.color.text_999)
        setDate()
        mTitleView.setRight {
            val intent = Intent()
            val dayCalendar = Calendar.getInstance()
            // Adding the selected day's index to today gives that day's date, so the year comes
            // from the chosen day, not from today. For example, picking index 2 on 30 December
            // yields a date in the following year.
            dayCalendar.add(Calendar.DAY_OF_YEAR, days.indexOf(mDayView.selectedItem))
            // Result is "<year>-<selected day> HH:mm", built from the first two chars of each picker item
            intent.putExtra(
                "time",
                (dayCalendar[Calendar.YEAR]).toString() + "-" + TimeUtil.getStartTime1(mDayView.selectedItem) + " " + mHourView.selectedItem.substring(
                    0,
                    2
                ) + ":" + mMinuteView.selectedItem.substring(0, 2)
            )
            // The caller receives the formatted string under the "time" key with result code 12.
            setResult(12, intent)
            finish()
        }
    }

    private fun setDate() {
        // Circulation is turned off, so each picker stops at its first and last item instead of
        // wrapping around.
        mDayView.setIsCirculation(false)
        mHourView.setIsCirculation(false)
        mMinuteView.setIsCirculation(false)
        val strings = StringUtils.get7DayAndWeek()
        days.addAll(strings)
        // Hours and minutes are zero-padded, so 7 becomes "07点" and the confirm handler's
        // substring(0, 2) always gets two digits.
        for (i in 0..23) {
            if (i < 10) {
                hours.add("0${i}点")
            } else {
                hours.add("${i}点")
            }
        }
        for (i in 0..59) {
            if (i < 10) {
                minutes.add("0${i}分")
            } else {
                minutes.add("${i}分")
            }
        }
        val calendar = Calendar.getInstance()
        mDayView.setData(days)
        mDayView.setSelectedPosition(0)
        mHourView.setData(hours)
        // List position i holds hour i, so the current HOUR_OF_DAY is also the index of the
        // current hour.
        mHourView.setSelectedPosition(calendar[Calendar.HOUR_OF_DAY])
        mMinuteView.setData(minutes)
        // Selects the minute after the current one, up to the last item; at 08:30 the index is 31, which is "31分".
        mMinuteView.setSelectedPosition((calendar[Calendar.MINUTE] + 1).coerceAtMost(minutes.size - 1))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setOnClickListener() {
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mHourView = findViewById<View>(R.id.hour_text) as ScrollPickerView
        mMinuteView = findViewById<View>(R.id.minute_text) as ScrollPickerView
        mDayView=findViewById<View>(R.id.day_text) as ScrollPickerView
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }
}
