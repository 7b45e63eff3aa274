/*
 * Supplies tab header views for an indicator view pager from an array of tab names, leaving the
 * page fragments to subclasses. Each built tab is cached by position, so later calls can show a
 * red point, rename a tab or move the selected colour on that cached view. Those calls have no
 * effect on a position until getViewForTab has built it.
 */
package com.lorsalin.takingtaxi.view.indicator;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalin.takingtaxi.R;

public abstract class IndicatorViewPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    /**
     * Layout inflated for each tab; it must contain a TabView with id tabview.
     */
    private final int mTabLayoutId;

    private Context mContext;

    private String[] tabNames;

    private LayoutInflater inflater;

    /**
     * Maps position to the last TabView built for it; entries are only added or replaced, never
     * removed.
     */
    private SparseArray topTabArray;

    public IndicatorViewPagerAdapter(Context context,
                                     String[] tabNames, FragmentManager fm) {
        this(context, tabNames, R.layout.layout_tab_item, fm);
    }

    public IndicatorViewPagerAdapter(Context context,
                                     String[] tabNames, int mTabLayoutId, FragmentManager fm) {
        super(fm);
        this.mContext = context;
        this.tabNames = tabNames;
        this.mTabLayoutId = mTabLayoutId;
        inflater = LayoutInflater.from(mContext);
        topTabArray = new SparseArray();
    }

    public void updateTabNames(String[] tabNames) {
        this.tabNames = tabNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null name array gives zero tabs.
        return tabNames == null ? 0 : tabNames.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged after updateTabNames rebuild every
        // page.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // Inflated without attaching; the container supplies only layout parameters.
            convertView = inflater.inflate(mTabLayoutId, container, false);
        }
        TabView tabView = (TabView) convertView.findViewById(R.id.tabview);
        // The weight sum is the tab count, e.g. 3 names give a sum of 3.
        tabView.setWeightSum(tabNames.length);
        tabView.setTabText(tabNames[position]);
        topTabArray.put(position, tabView);
        // Tab 0 starts in the selected colour.
        if (position == 0) {
            tabView.setTabTextColor();
        }
        return convertView;
    }

    public void showRedPoint(int position, boolean isShow) {
        if (topTabArray != null && topTabArray.get(position) != null) {
            ((TabView) topTabArray.get(position)).setRedPoint(isShow);
        }
    }

    public void updateTabName(String tabName, int position) {
        // Renames only a cached, in-range tab, writing into the array passed to the constructor or
        // updateTabNames.
        if (tabNames != null && tabNames.length > position) {
            if (topTabArray != null && topTabArray.get(position) != null) {
                tabNames[position] = tabName;
                TabView tab = (TabView) topTabArray.get(position);
                tab.setTabText(tabNames[position]);
                topTabArray.put(position, tab);
            }
        }
    }

    public void setTabSelectColor(int position) {
        // Resets cached tabs under keys 0 to size minus one before colouring the chosen one.
        for (int i = 0; i < topTabArray.size(); i++) {
            ((TabView) topTabArray.get(i)).setTabTextColorDef();
        }
        if (tabNames != null && tabNames.length > position) {
            if (topTabArray != null && topTabArray.get(position) != null) {
                ((TabView) topTabArray.get(position)).setTabTextColor();
            }
        }
    }

}
