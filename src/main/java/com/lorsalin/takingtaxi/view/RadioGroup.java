/*
 * Keeps at most one RadioButton checked across a whole view subtree. Each child added to this
 * layout is walked by watch, which puts one shared listener on every RadioButton inside it. When a
 * button becomes checked, that listener walks the tree with uncheckOthers and then reports the
 * button's id. Nested content must already be in place when its top-level child is added, since
 * the walk runs only from onViewAdded.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside it (android's RadioGroup only
 * sees direct children). Checking one button unchecks the others and tells the listener.
 */
public class RadioGroup extends LinearLayout {

    private OnCheckedChangeListener mListener;
    /**
     * Set around uncheckOthers, so callbacks caused by that walk return without acting.
     */
    private boolean mUpdating;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, so only the newly checked button drives the update and the
            // listener hears one id per change.
            if (mUpdating || !isChecked) {
                return;
            }
            mUpdating = true;
            uncheckOthers(RadioGroup.this, buttonView);
            mUpdating = false;
            if (mListener != null) {
                // Reported after the others are cleared, so the listener sees the final state; a
                // button without an id reports View.NO_ID.
                mListener.onCheckedChanged(RadioGroup.this, buttonView.getId());
            }
        }
    };

    public RadioGroup(Context context) {
        this(context, null);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        // Called for each direct child as it is added, including children inflated from XML.
        super.onViewAdded(child);
        watch(child);
    }

    private void watch(View view) {
        // This replaces any listener the button already had, so a listener set on a button before
        // it is added is lost.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    private void uncheckOthers(View view, View checked) {
        if (view instanceof RadioButton) {
            // The checked button is skipped; every other button found at any depth is unchecked,
            // which calls mChildListener again with isChecked false.
            if (view != checked) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }
}
