package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list row of the bank card list.
 */
public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
