/*
 * Turns a list into FlowLayout children and forwards taps and long presses on them with their
 * position and item. FlowLayout.setAdapter calls attach, which does the first build; before that,
 * notifyDataSetChanged does nothing. Each rebuild drops every child and inflates fresh ones, so no
 * view is reused.
 */
package com.lorsalin.takingtaxi.view.flowLayout;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Makes one child of a FlowLayout per list item: the item layout comes from getItemLayoutID and
 * is filled by bindDataToView. notifyDataSetChanged rebuilds every child from the list.
 */
public abstract class FlowLayoutAdapter<T> {

    /**
     * Held as given, not copied, so remove changes the caller's list too.
     */
    private final List<T> mList;
    private FlowLayout mLayout;

    public FlowLayoutAdapter(List<T> list) {
        mList = list;
    }

    void attach(FlowLayout layout) {
        mLayout = layout;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mLayout == null) {
            return;
        }
        mLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mLayout.getContext());
        for (int i = 0; i < mList.size(); i++) {
            final int position = i;
            final T bean = mList.get(i);
            // Inflated with the layout as parent but not attached, so the item root gets
            // FlowLayout's MarginLayoutParams and its margins count.
            View view = inflater.inflate(getItemLayoutID(position, bean), mLayout, false);
            bindDataToView(new ViewHolder(view), position, bean);
            // Position and item are captured per rebuild, so after remove the listeners report the
            // new positions.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position, bean);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(position, bean);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            mLayout.addView(view);
        }
    }

    public void remove(int position) {
        // An index out of range, or a fixed-size list such as one from Arrays.asList, makes this
        // throw before any rebuild.
        mList.remove(position);
        notifyDataSetChanged();
    }

    protected abstract int getItemLayoutID(int position, T bean);

    protected abstract void bindDataToView(ViewHolder holder, int position, T bean);

    public abstract void onItemClick(int position, T bean);

    public void onItemLongClick(int position, T bean) {
    }

    /**
     * Finds views of one item by id, once each.
     */
    public static class ViewHolder {
        private final View mItemView;
        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View itemView) {
            mItemView = itemView;
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V getView(int viewId) {
            // Each id is looked up in the item view once; later calls are served from the cache.
            View view = mViews.get(viewId);
            if (view == null) {
                view = mItemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }

        public void setText(int viewId, CharSequence text) {
            // The cast is unchecked: an id that is not a TextView throws ClassCastException here.
            TextView tv = getView(viewId);
            tv.setText(text);
        }

        public void setTextColor(int viewId, int color) {
            TextView tv = getView(viewId);
            tv.setTextColor(color);
        }

        public void setBackgroundResource(int viewId, int resId) {
            getView(viewId).setBackgroundResource(resId);
        }

        public void setVisible(int viewId) {
            getView(viewId).setVisibility(View.VISIBLE);
        }

        public void setInVisible(int viewId) {
            getView(viewId).setVisibility(View.INVISIBLE);
        }
    }
}
