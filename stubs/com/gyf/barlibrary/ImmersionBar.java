// Stand-in for ImmersionBar (not available here): records the requested status-bar style; styling has no visible effect under the host.
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {
    private final Activity activity;
    private boolean fitsSystemWindows;
    private int statusBarColor;
    private boolean statusBarDarkFont;
    private int flymeOSStatusBarFontColor;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(android.support.v4.app.Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    /** @param statusBarColor a colour resource id */
    public ImmersionBar statusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.statusBarDarkFont = darkFont;
        return this;
    }

    /** @param flymeOSStatusBarFontColor a colour resource id */
    public ImmersionBar flymeOSStatusBarFontColor(int flymeOSStatusBarFontColor) {
        this.flymeOSStatusBarFontColor = flymeOSStatusBarFontColor;
        return this;
    }

    public ImmersionBar reset() {
        fitsSystemWindows = false;
        statusBarColor = 0;
        statusBarDarkFont = false;
        flymeOSStatusBarFontColor = 0;
        return this;
    }

    /** Applies the style: nothing to apply under the host. */
    public void init() {
    }
}
