/*
 * Rounds the corners of what the children draw by clipping the canvas to a rounded rectangle the
 * size of the view, rebuilt on each draw pass; the layout's own background is drawn before
 * dispatchDraw and so is not clipped.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose content is cut to rounded corners (8dp).
 */
public class RoundLayout extends RelativeLayout {

    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();
    private final float mRadius;

    public RoundLayout(Context context) {
        this(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, e.g. 24px at density 3.
        mRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is reused between frames, so it must be emptied before the new rectangle is
        // added.
        mClip.reset();
        mBounds.set(0, 0, getWidth(), getHeight());
        mClip.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.dispatchDraw(canvas);
        // Restoring to this count drops the clip, so anything drawn after the children is not cut.
        canvas.restoreToCount(save);
    }
}
