/*
 * Shows the six age groups in a non-wrapping ScrollPickerView inside a bottom dialog and reports
 * cancel and confirm to two listeners. Confirm turns the selected label back into its index in
 * AGE_GROUPS; neither button dismisses the dialog here.
 */
package com.lorsalin.takingtaxi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.view.ScrollPickerView;

import java.util.Arrays;
import java.util.List;

/**
 * Picks one of the age groups; confirm reports the index of the chosen group.
 */
public class NumPicker extends Dialog {

    /**
     * Index order is what confirm reports and selecNum takes: 0 is "50后", 5 is "00后".
     */
    private static final List<String> AGE_GROUPS = Arrays.asList("50后", "60后", "70后", "80后", "90后", "00后");

    private final ScrollPickerView mPicker;
    private OnCancelClickListener mOnCancelListener;
    private onComfirmClickListener mOnComfirmListener;

    public NumPicker(Context context) {
        super(context, R.style.WhiteDialog);
        setContentView(R.layout.dialog_num_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mPicker = (ScrollPickerView) findViewById(R.id.num_picker);
        // With wrapping off, out-of-range positions clamp to the ends instead of wrapping.
        mPicker.setIsCirculation(false);
        mPicker.setData(AGE_GROUPS);
        findViewById(R.id.num_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing.
                if (mOnCancelListener != null) {
                    mOnCancelListener.onClick();
                }
            }
        });
        findViewById(R.id.num_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnComfirmListener != null) {
                    // The labels are unique, so indexOf gives back the picker's position, 0 to 5.
                    mOnComfirmListener.onClick(AGE_GROUPS.indexOf(mPicker.getSelectedItem()));
                }
            }
        });
    }

    public void selecNum(int num) {
        // Clamped by the picker: 9 selects "00后" and -1 selects "50后".
        mPicker.setSelectedPosition(num);
    }

    public void setOnCancelListener(OnCancelClickListener listener) {
        mOnCancelListener = listener;
    }

    public void setOnComfirmListener(onComfirmClickListener listener) {
        mOnComfirmListener = listener;
    }

    public interface OnCancelClickListener {
        void onClick();
    }

    public interface onComfirmClickListener {
        void onClick(int num);
    }
}
