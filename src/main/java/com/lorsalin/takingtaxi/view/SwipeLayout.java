/*
 * Lets a list row slide left by scrolling its own content, uncovering a second child placed just
 * right of the first. A horizontal move past the touch slop is taken from the children, the scroll
 * then follows the finger between 0 and the menu width, and a release settles open or shut at the
 * halfway point. SwipeLayoutManager is asked on each down and move whether this row may swipe, and
 * is told when the row opens or closes.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lorsalin.takingtaxi.utils.SwipeLayoutManager;

/**
 * A list row that swipes left to show a delete menu. The first child is the content, the second
 * the menu laid out to the right of it. SwipeLayoutManager keeps at most one row open: a row
 * may only swipe when no other row is open, and touching it closes the open one.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Smallest horizontal move, in pixels, that counts as a swipe rather than a tap.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mLastX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int getMenuWidth() {
        // Measured width of the menu child, or 0 without one, which then pins the scroll at 0.
        return getChildCount() < 2 ? 0 : getChildAt(1).getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        View content = getChildAt(0);
        View menu = getChildAt(1);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // The menu sits past the right edge, outside the view's bounds, so it shows only as
        // scrollX grows.
        menu.layout(content.getMeasuredWidth(), 0, content.getMeasuredWidth() + menu.getMeasuredWidth(),
                menu.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Setting mLastX here lets onTouchEvent continue a move it takes over, though it
                // never sees that gesture's down.
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts; once past the slop, the
                // parent is kept from intercepting and this row gets the rest of the gesture.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SwipeLayoutManager manager = SwipeLayoutManager.getInstance();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                if (!manager.isCouldSwipe(this)) {
                    manager.closeOpenInstance();
                    // Returning false means no later events of this gesture reach this row, so the
                    // move and release cases never run for it.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!manager.isCouldSwipe(this)) {
                    return false;
                }
                // The scroll grows as the finger moves left and is clamped to the menu: with a
                // 200px menu, scrollX 50 and a 40px move left give 90.
                int scroll = (int) (getScrollX() + mLastX - event.getX());
                scrollTo(Math.max(0, Math.min(scroll, getMenuWidth())), 0);
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu width the row opens, else it closes.
                if (getScrollX() > getMenuWidth() / 2) {
                    openDeleteMenu();
                } else {
                    closeDeleteMenu();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void openDeleteMenu() {
        scrollTo(getMenuWidth(), 0);
        SwipeLayoutManager.getInstance().setOpenInstance(this);
    }

    public void closeDeleteMenu() {
        scrollTo(0, 0);
        // The manager is cleared only when it holds this row, so closing a row that is not open
        // leaves another open row registered.
        if (SwipeLayoutManager.getInstance().isOpenInstance(this)) {
            SwipeLayoutManager.getInstance().setOpenInstance(null);
        }
    }
}
