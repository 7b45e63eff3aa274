/*
 * Supplies a plain ListView to PullToRefreshBase and answers its two readiness questions from the
 * list's adapter and visible children. A missing or empty adapter counts as being at both the top
 * and the end.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Created without attrs, so XML attributes on this view are not passed on to the list.
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Position 0 being visible is not enough: the first row must also not be scrolled above
        // the top padding, e.g. with top padding 8, a first-row top of 8 is ready and 0 is not.
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Mirrors the top test: the last adapter item must be visible and its bottom must lie
        // within the list height less the bottom padding, e.g. height 800, padding 0 and a last
        // bottom of 800 is ready.
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Forwarded to the inner list, which is the view that scrolls.
        getRefreshableView().setOnScrollListener(listener);
    }
}
