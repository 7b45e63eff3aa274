/*
 * Adds a tap-to-clear icon to a text field by keeping the right compound drawable in step with
 * focus and content. The constructor loads and sizes the icon. A text watcher and the focus
 * callback both call updateClearIcon, so the icon is shown or hidden again on every edit and every
 * focus change. onTouchEvent treats a finger lifted over the icon's strip as a request to clear
 * the field.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it has focus and text; tapping
 * the icon empties the field.
 */
public class ClearEditText extends EditText {

    /**
     * One drawable serves every show and hide; only its presence in the right slot changes, which
     * is what onTouchEvent tests for null.
     */
    private final Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Sized to the text size in pixels; bounds are needed because setCompoundDrawables draws
        // each drawable at the bounds already set on it.
        int size = (int) getTextSize();
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state, so a field that starts with text but without focus shows no
        // icon.
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables are passed back unchanged, so only the right slot is
        // touched.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lift counts, and only while the icon is shown; any other touch goes to normal
        // editing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The strip runs from where the right padding plus drawable begins to the inner edge
            // of the plain right padding, e.g. width 400, total right padding 60 and padding 10
            // give x from 340 to 390.
            int iconLeft = getWidth() - getTotalPaddingRight();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                // Emptying the text fires onTextChanged, which hides the icon again; returning
                // true consumes the lift.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
