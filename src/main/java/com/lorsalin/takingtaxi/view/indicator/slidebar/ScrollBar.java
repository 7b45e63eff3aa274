package com.lorsalin.takingtaxi.view.indicator.slidebar;

import android.view.View;

/**
 * The bar an indicator draws under its selected tab.
 */
public interface ScrollBar {

    /** The view drawn as the bar. */
    View getSlideView();

    /** The bar's width for a tab of the given width. */
    int getWidth(int tabWidth);

    /** The bar's height for a tab of the given height. */
    int getHeight(int tabHeight);
}
