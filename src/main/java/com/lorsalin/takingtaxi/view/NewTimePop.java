/*
 * Bottom-anchored picker panel built from four ScrollPickerView columns in pop_new_time. The
 * constructor builds the label lists, hands them to the pickers and preselects the current hour
 * and minute. The getters return the label under each picker. getDayItem maps the day label back
 * to its offset from today by searching mDays.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorsalin.takingtaxi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Picks a departure time within the next seven days and a search range: a day ("今天", "明天",
 * then "9月8日"), an hour ("08"), a minute ("30") and a distance in metres ("1000").
 * getDayItem is the day's index, 0 for today.
 */
public class NewTimePop extends PopupWindow {

    /**
     * Seven labels cover today through six days ahead.
     */
    private static final int DAYS = 7;

    private final View mView;
    /**
     * Kept as a field because getDayItem searches it; the day picker shows this same list.
     */
    private final List<String> mDays = new ArrayList<>();
    private final ScrollPickerView mDayPicker;
    private final ScrollPickerView mHourPicker;
    private final ScrollPickerView mMinutePicker;
    private final ScrollPickerView mDistancePicker;

    public NewTimePop(Context context) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.pop_new_time, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        mDayPicker = (ScrollPickerView) mView.findViewById(R.id.pop_day);
        mHourPicker = (ScrollPickerView) mView.findViewById(R.id.pop_hour);
        mMinutePicker = (ScrollPickerView) mView.findViewById(R.id.pop_minute);
        mDistancePicker = (ScrollPickerView) mView.findViewById(R.id.pop_distance);

        // Advanced by one day on each pass, so label i names today plus i days; adding by DATE
        // rolls over month and year, e.g. starting on 30 September, i = 2 gives "10月2日".
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            if (i == 0) {
                mDays.add("今天");
            } else if (i == 1) {
                mDays.add("明天");
            } else {
                // Calendar.MONTH counts from 0, so 1 is added; September becomes "9月".
                mDays.add((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日");
            }
            day.add(Calendar.DATE, 1);
        }
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Zero-padded to two digits, so 8 becomes "08"; Locale.US keeps ASCII digits whatever
            // the device locale.
            hours.add(String.format(Locale.US, "%02d", i));
        }
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.US, "%02d", i));
        }
        // Days and distances are set not to wrap; hours and minutes keep the picker's own default
        // setting.
        mDayPicker.setIsCirculation(false);
        mDayPicker.setData(mDays);
        mHourPicker.setData(hours);
        mMinutePicker.setData(minutes);
        mDistancePicker.setIsCirculation(false);
        // The distances are labels in metres; getDistance returns the chosen string, not a number.
        mDistancePicker.setData(Arrays.asList("500", "1000", "2000", "3000", "5000"));
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY runs 0-23 and MINUTE 0-59, which are also the indexes of the matching
        // labels, e.g. 14:05 selects "14" and "05".
        mHourPicker.setSelectedPosition(now.get(Calendar.HOUR_OF_DAY));
        mMinutePicker.setSelectedPosition(now.get(Calendar.MINUTE));
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The listener gets the taps on cancel_text and confirm_text.
     */
    public void setOnclickListener(View.OnClickListener listener) {
        mView.findViewById(R.id.cancel_text).setOnClickListener(listener);
        mView.findViewById(R.id.confirm_text).setOnClickListener(listener);
    }

    public String getDay() {
        return mDayPicker.getSelectedItem();
    }

    public int getDayItem() {
        // Equals the offset in days because every label is distinct: 0 for "今天", 1 for "明天", up to
        // 6, and -1 if the selected item is none of them. The labels are fixed at construction, so
        // offsets count from the day the panel was built.
        return mDays.indexOf(mDayPicker.getSelectedItem());
    }

    public String getHour() {
        return mHourPicker.getSelectedItem();
    }

    public String getMinute() {
        return mMinutePicker.getSelectedItem();
    }

    public String getDistance() {
        return mDistancePicker.getSelectedItem();
    }
}
