/*
 * The contract shared by the tab views and the pager binding: an adapter supplies the tabs, one
 * item is selected, and a listener hears of taps. IndicatorAdapter keeps its observers in a
 * DataSetObservable, so notifyDataSetChanged reaches every registered indicator.
 */
package com.lorsalin.takingtaxi.view.indicator;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tabs with one selected item.
 */
public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setCurrentItem(int item);

    int getCurrentItem();

    void setOnItemSelectListener(OnItemSelectedListener listener);

    interface OnItemSelectedListener {
        /**
         * select is the tapped index. preSelect is the index that was selected before the tap.
         */
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /**
     * Supplies the tab views. notifyDataSetChanged makes the indicator rebuild its tabs.
     */
    abstract class IndicatorAdapter {
        /**
         * Holds every observer registered through registerDataSetObserver. notifyChanged calls
         * onChanged on each of them.
         */
        private final android.database.DataSetObservable mObservable = new android.database.DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
        }
    }
}
