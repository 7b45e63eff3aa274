/*
 * Behaves exactly as a platform SeekBar: both constructors only pass their arguments on and
 * nothing is overridden.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar for the search range.
 */
public class SignSeekBar extends SeekBar {

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
