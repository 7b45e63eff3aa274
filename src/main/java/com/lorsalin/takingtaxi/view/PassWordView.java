/*
 * Numeric password field capped at six characters that reports when it is full. The constructor
 * sets a numeric-password input type and a length filter. A text watcher then checks the length
 * after every change and passes the whole text to the listener once it reaches six.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A six-digit password field. When the sixth digit is typed the listener gets the password.
 */
public class PassWordView extends EditText {

    private static final int LENGTH = 6;

    private OnCompleteInputListener mListener;

    public PassWordView(Context context) {
        this(context, null);
    }

    public PassWordView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter drops input beyond six characters, whether typed or set from code, so the
        // watcher's length can reach 6 but never exceed it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves six characters, so deleting the last digit and
                // typing it again calls the listener again; with no listener set, the text is
                // simply kept.
                if (s.length() == LENGTH && mListener != null) {
                    mListener.onComplete(s.toString());
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setmListener(OnCompleteInputListener listener) {
        mListener = listener;
    }

    public interface OnCompleteInputListener {
        void onComplete(String passw);
    }
}
