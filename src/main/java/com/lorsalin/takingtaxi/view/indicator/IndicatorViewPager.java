/*
 * Keeps an Indicator and a ViewPager on the same item, and lets one adapter supply both the tabs
 * and the pages. The constructor installs two listeners. A tab tap moves the pager. A page change
 * moves the indicator and is reported to the optional OnIndicatorPageChangeListener with the
 * previous and new index. IndicatorFragmentPagerAdapter wraps a single count into a
 * FragmentPagerAdapter and an IndicatorAdapter, so tabs and pages always agree on how many there
 * are.
 */
package com.lorsalin.takingtaxi.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds an indicator to a ViewPager: a tab tap turns the page, and a page turn selects the tab.
 */
public class IndicatorViewPager {

    private final Indicator mIndicator;
    private final ViewPager mViewPager;
    private OnIndicatorPageChangeListener mListener;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        mIndicator = indicator;
        mViewPager = viewPager;
        mIndicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // Jumps without a smooth scroll. When the page changes, onPageSelected runs below
                // and sets the indicator again to the same index.
                mViewPager.setCurrentItem(select, false);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The previous item is read before setCurrentItem changes it, so the listener gets
                // both the old and the new index.
                int pre = mIndicator.getCurrentItem();
                mIndicator.setCurrentItem(position);
                if (mListener != null) {
                    mListener.onIndicatorPageChange(pre, position);
                }
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        // A null adapter clears both the pager and the tabs.
        if (adapter == null) {
            mViewPager.setAdapter(null);
            mIndicator.setAdapter(null);
            return;
        }
        // The pager gets its adapter first, so its current item is valid by the time the indicator
        // is set to it.
        mViewPager.setAdapter(adapter.getPagerAdapter());
        mIndicator.setAdapter(adapter.getIndicatorAdapter());
        mIndicator.setCurrentItem(mViewPager.getCurrentItem());
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        mListener = listener;
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * An adapter that feeds both the tabs and the pages.
     */
    public interface IndicatorPagerAdapter {
        PagerAdapter getPagerAdapter();

        Indicator.IndicatorAdapter getIndicatorAdapter();

        void notifyDataSetChanged();
    }

    /**
     * Pages are fragments; tabs come from getViewForTab.
     */
    public static abstract class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {

        private final FragmentPagerAdapter mPagerAdapter;
        private final Indicator.IndicatorAdapter mIndicatorAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fm) {
            // Every call is delegated to the outer adapter, so the pages use the same count as the
            // tabs.
            mPagerAdapter = new FragmentPagerAdapter(fm) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    // Lets subclasses decide whether existing pages survive notifyDataSetChanged.
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }
            };
            mIndicatorAdapter = new Indicator.IndicatorAdapter() {
                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return getViewForTab(position, convertView, parent);
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells ViewPager to keep the fragments it already holds when the
            // data changes. A subclass returns POSITION_NONE to have a page rebuilt.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return mPagerAdapter;
        }

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return mIndicatorAdapter;
        }

        @Override
        public void notifyDataSetChanged() {
            // Both adapters are notified, the tabs first and then the pages.
            mIndicatorAdapter.notifyDataSetChanged();
            mPagerAdapter.notifyDataSetChanged();
        }
    }
}
