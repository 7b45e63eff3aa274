/*
 * Keeps the content of a full-screen activity above the soft keyboard. A global-layout listener on
 * the first child of the content frame compares the bottom of the visible window frame with the
 * root view's height. When more than a quarter of the height is hidden, it sets the child's height
 * to what is left; otherwise it sets it back to MATCH_PARENT. assistActivity must run after
 * setContentView, since the constructor reads the child at index 0.
 */
package com.lorsalin.takingtaxi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen (translucent status bar) activity's content above the soft keyboard: when
 * the visible part of the window shrinks, the content view is made as tall as what is left.
 */
public class SoftKeyInputHidWidget {
    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass always runs the resize check.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The instance is kept alive by the listener that the constructor registers, so the result
        // does not need to be stored.
        new SoftKeyInputHidWidget(activity);
    }

    private SoftKeyInputHidWidget(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // Uses bottom rather than height, so the area above the frame, such as a translucent
        // status bar, still counts as usable.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // For example, with a root height of 2000 and a visible bottom of 1200, the difference
            // of 800 is more than 500, so the content gets 1200; with no keyboard the difference
            // is about 0 and the height goes back to MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // the keyboard is up
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            // Remembering the last bottom means that later layout passes with the same frame skip
            // requestLayout, so resizing does not trigger itself over and over.
            usableHeightPrevious = usableHeightNow;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no "status_bar_height" dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
