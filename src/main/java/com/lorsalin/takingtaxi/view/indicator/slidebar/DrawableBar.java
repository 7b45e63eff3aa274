package com.lorsalin.takingtaxi.view.indicator.slidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A bar that shows a drawable at its own size. Without a drawable the bar has no size.
 */
public class DrawableBar implements ScrollBar {

    private final View mView;
    private final Drawable mDrawable;

    public DrawableBar(Context context, Drawable drawable) {
        mDrawable = drawable;
        mView = new View(context);
        mView.setBackground(drawable);
    }

    @Override
    public View getSlideView() {
        return mView;
    }

    @Override
    public int getWidth(int tabWidth) {
        return mDrawable == null ? 0 : Math.min(mDrawable.getIntrinsicWidth(), tabWidth);
    }

    @Override
    public int getHeight(int tabHeight) {
        return mDrawable == null ? 0 : Math.min(mDrawable.getIntrinsicHeight(), tabHeight);
    }
}
