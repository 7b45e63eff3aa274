/*
 * An EditText limited to six masked digits that reports each change in length to one
 * InputCompleteListener. A TextWatcher notes the length before every edit and compares it
 * afterwards, so reports follow edits rather than single keys; showInputFromWindow focuses the
 * field and raises the keyboard.
 */
package com.lorsalin.takingtaxi.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A six-digit code field. The listener hears of every typed digit (inputComplete), every
 * deleted one (deleteContent), and of the code once all six digits are in (inputSuccess).
 */
public class VerificationCodeView extends EditText {

    private static final int LENGTH = 6;

    private InputCompleteListener mListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Number input with the password variation, so the digits are masked.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Longer input, such as a pasted code, is cut to six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            private int mBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBefore = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while no listener is set are never reported later.
                if (mListener == null) {
                    return;
                }
                // Only the length change counts: a paste of three digits into an empty field gives
                // one inputComplete, and replacing one digit with another gives nothing.
                if (s.length() < mBefore) {
                    mListener.deleteContent();
                } else if (s.length() > mBefore) {
                    mListener.inputComplete();
                    // At five digits, typing a sixth calls inputComplete and then inputSuccess.
                    if (s.length() == LENGTH) {
                        mListener.inputSuccess();
                    }
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    public String getInputContent() {
        return getText().toString();
    }

    /**
     * Focuses the field and opens the soft keyboard for it.
     */
    public void showInputFromWindow(Activity activity) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Focus comes first, since the input method is shown for the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();

        void inputSuccess();
    }
}
