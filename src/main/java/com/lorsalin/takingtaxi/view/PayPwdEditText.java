package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The six-digit pay password field of the pay dialogs.
 */
public class PayPwdEditText extends PassWordView {

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
