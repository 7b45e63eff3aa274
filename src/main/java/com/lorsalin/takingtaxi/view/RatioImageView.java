/*
 * Makes the image view's height follow its width by RATIO: the offered width is forced exact and
 * the height is set to width times RATIO. An exact height, or an unspecified width, skips this and
 * measures as a plain ImageView.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width at a fixed ratio (1: square), unless its height
 * is given exactly.
 */
public class RatioImageView extends ImageView {

    private static final float RATIO = 1f;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Takes the whole width the parent offers, even under AT_MOST: with at most 300px the view
        // becomes 300 by 300, whatever the drawable's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (width * RATIO), MeasureSpec.EXACTLY));
    }
}
