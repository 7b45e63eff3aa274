/*
 * Drop-down panel that shows whole numbers in the fields of an inflated pop_filter layout. The
 * constructor sets up a full-width, content-height, focusable window on a white background. Each
 * setter writes its value as decimal text through one shared helper, and the caller's listener
 * handles cancel and confirm. The class has no getters, so it only displays values.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorsalin.takingtaxi.R;

/**
 * Shows a team's filter (car type, most members, longest distance, sex, other) in number
 * fields under the given view, with cancel and confirm.
 */
public class FilterPopWindow extends PopupWindow {

    /**
     * The inflated root; every field lookup goes through it, so the ids used by the setters must
     * exist in pop_filter for the cast and setText to work.
     */
    private final View mView;

    public FilterPopWindow(Context context) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.pop_filter, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the number fields can receive key input.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void showPopupWindow(View parent) {
        // Anchored below the parent view's bottom-left corner, at full width.
        showAsDropDown(parent);
    }

    /**
     * Decimal text, e.g. carType 2 becomes "2" and -1 becomes "-1".
     */
    private void setValue(int id, int value) {
        ((EditText) mView.findViewById(id)).setText(String.valueOf(value));
    }

    public void setCarType(int carType) {
        setValue(R.id.filter_car_type, carType);
    }

    public void setMaxMemberNum(int maxMemberNum) {
        setValue(R.id.filter_max_member, maxMemberNum);
    }

    public void setMaxDistance(int maxDistance) {
        setValue(R.id.filter_max_distance, maxDistance);
    }

    public void setSex(int sex) {
        setValue(R.id.filter_sex, sex);
    }

    public void setOther(int other) {
        setValue(R.id.filter_other, other);
    }

    /**
     * The listener gets the taps on cancel_text and confirm_text.
     */
    public void setOnclickListener(View.OnClickListener listener) {
        // Both buttons share one listener, which has to tell them apart by view id.
        mView.findViewById(R.id.cancel_text).setOnClickListener(listener);
        mView.findViewById(R.id.confirm_text).setOnClickListener(listener);
    }
}
