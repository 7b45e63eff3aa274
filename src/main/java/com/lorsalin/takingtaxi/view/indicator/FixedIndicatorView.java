/*
 * A horizontal tab bar that splits its width equally among tabs from an IndicatorAdapter and draws
 * a scroll bar under the selected tab. setAdapter and every change the adapter reports lead to
 * rebuildTabs. rebuildTabs recreates the child views, gives each a click handler and keeps
 * mSelected within range. Taps and setCurrentItem change mSelected, mark the matching child as
 * selected and invalidate the view. dispatchDraw then places the bar beneath that child.
 */
package com.lorsalin.takingtaxi.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsalin.takingtaxi.view.indicator.slidebar.ScrollBar;

/**
 * An indicator whose tabs share its width equally. A tap selects a tab; the scroll bar is drawn
 * at the bottom centre of the selected tab.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private ScrollBar mScrollBar;
    /**
     * Index of the selected child, or -1 while there is no tab. rebuildTabs keeps it within
     * 0..count-1 whenever tabs exist.
     */
    private int mSelected = -1;

    /**
     * Registered with the current adapter only, so notifyDataSetChanged on that adapter rebuilds
     * the tabs.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTabs();
        }
    };

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        // The observer is removed from the old adapter first, so later notifications from it no
        // longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuildTabs();
    }

    private void rebuildTabs() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Existing tab views are handed back to the adapter for reuse.
        View[] old = new View[getChildCount()];
        // The children are captured before removeAllViews and handed back by index as convertView.
        // If the new count is lower than the old one, the extra old views are dropped.
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View tab = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears of the tap while the old tab is still selected.
                    if (mListener != null) {
                        // The listener runs before setCurrentItem, so mSelected still holds the
                        // previous index and arrives as preSelect.
                        mListener.onItemSelected(v, position, mSelected);
                    }
                    setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share. For example, 3 tabs in 360 px
            // are 120 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the selection valid for the new count. Selected 4 with 3 tabs becomes 2. Any
        // selection with 0 tabs becomes -1. A -1 selection becomes 0 once tabs exist.
        if (mSelected >= count) {
            mSelected = count - 1;
        } else if (mSelected < 0 && count > 0) {
            mSelected = 0;
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == mSelected);
        }
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        mSelected = item;
        updateSelection();
    }

    @Override
    public int getCurrentItem() {
        return mSelected;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn after the children, so it appears on top of the tabs.
        super.dispatchDraw(canvas);
        if (mScrollBar == null || mSelected < 0 || mSelected >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mSelected);
        int width = mScrollBar.getWidth(tab.getWidth());
        int height = mScrollBar.getHeight(tab.getHeight());
        // A bar that reports no size is skipped, for example a DrawableBar with no drawable.
        if (width <= 0 || height <= 0) {
            return;
        }
        View bar = mScrollBar.getSlideView();
        bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        int save = canvas.save();
        // The bar is centred horizontally and sits on the tab's bottom edge. For a tab with left
        // 100 and width 120, and a bar 40 wide and 6 high, the bar is drawn at x 140 and y equal
        // to the tab's bottom minus 6. restoreToCount then undoes the translation.
        canvas.translate(tab.getLeft() + (tab.getWidth() - width) / 2f, tab.getBottom() - height);
        bar.draw(canvas);
        canvas.restoreToCount(save);
    }
}
