/*
 * Builds a bottom popup of three ScrollPickerViews for day, hour and minute and hands back the
 * chosen labels as display strings. The constructor fills the pickers and sets hour and minute to
 * the current time; the caller attaches one click listener, shows the popup, and reads getDay,
 * getHour and getMinute when a button is tapped.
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
 * Picks a departure time: a day ("今天", "明天", "后天"), an hour ("08点") and a minute ("30分").
 * The pickers start at the current time. Buttons: "现在" (tv_now), cancel and confirm.
 */
public class TimePopWindow extends PopupWindow {

    private final View mView;
    private final ScrollPickerView mDayPicker;
    private final ScrollPickerView mHourPicker;
    private final ScrollPickerView mMinutePicker;

    public TimePopWindow(Context context) {
        super(context);
        // Inflated without a parent, so the width and height set on the popup below decide its
        // size.
        mView = LayoutInflater.from(context).inflate(R.layout.pop_time, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        mDayPicker = (ScrollPickerView) mView.findViewById(R.id.pop_day);
        mHourPicker = (ScrollPickerView) mView.findViewById(R.id.pop_hour);
        mMinutePicker = (ScrollPickerView) mView.findViewById(R.id.pop_minute);
        // Without wrapping the day stops at its ends, and it starts at index 0, "今天", since no
        // position is ever set for it.
        mDayPicker.setIsCirculation(false);
        mDayPicker.setData(Arrays.asList("今天", "明天", "后天"));
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Locale.US keeps the digits ASCII whatever the device locale, e.g. 8 becomes "08点".
            hours.add(String.format(Locale.US, "%02d点", i));
        }
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.US, "%02d分", i));
        }
        mHourPicker.setData(hours);
        mMinutePicker.setData(minutes);
        Calendar now = Calendar.getInstance();
        // Must follow setData: on an empty list adjust would turn any position into 0.
        mHourPicker.setSelectedPosition(now.get(Calendar.HOUR_OF_DAY));
        mMinutePicker.setSelectedPosition(now.get(Calendar.MINUTE));
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The listener gets the taps on tv_now, cancel_text and confirm_text.
     */
    public void setOnclickListener(View.OnClickListener listener) {
        // One listener serves all three, so it has to tell them apart by view id.
        mView.findViewById(R.id.tv_now).setOnClickListener(listener);
        mView.findViewById(R.id.cancel_text).setOnClickListener(listener);
        mView.findViewById(R.id.confirm_text).setOnClickListener(listener);
    }

    public String getDay() {
        return mDayPicker.getSelectedItem();
    }

    public String getHour() {
        // Returns the label, e.g. "08点", not a number.
        return mHourPicker.getSelectedItem();
    }

    public String getMinute() {
        return mMinutePicker.getSelectedItem();
    }
}
