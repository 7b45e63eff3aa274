package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A drawer: the first child is the menu, the second the content. The menu starts closed;
 * toggleMenu opens it at the left and moves the content aside, or closes it again.
 */
public class SlidingMenu extends FrameLayout {

    private boolean mIsOpen;
    private View mMenu;
    private View mContent;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            mMenu = getChildAt(0);
            mContent = getChildAt(1);
            mMenu.setVisibility(GONE);
        }
    }

    public void toggleMenu() {
        if (mMenu == null) {
            return;
        }
        mIsOpen = !mIsOpen;
        // The menu takes four fifths of the width.
        int menuWidth = getWidth() * 4 / 5;
        LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
        lp.width = menuWidth;
        mMenu.setLayoutParams(lp);
        mMenu.setVisibility(mIsOpen ? VISIBLE : GONE);
        mContent.setTranslationX(mIsOpen ? menuWidth : 0);
    }
}
