/*
 * Generic base for list adapters that use one row layout. getView inflates the constructor's
 * layout once per new row, attaches a ViewHolder to it as a tag, and passes the holder and the
 * position's item to the subclass's bindView. The holder caches each child view by id. Its setters
 * return the holder, so calls can be chained inside bindView.
 */
package com.lorsalin.takingtaxi.adapter;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout; subclasses fill a row in bindView through the ViewHolder.
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    private List<T> mData;
    private final int mLayoutRes;

    public MyAdapter(List<T> data, @LayoutRes int layoutRes) {
        // A null list becomes an empty one, so a new adapter shows no rows; setData, by contrast,
        // stores its argument as given.
        this.mData = data != null ? data : new ArrayList<T>();
        this.mLayoutRes = layoutRes;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with the parent's context, so the adapter needs no Context of its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            // The tag carries the holder to later binds of the same recycled view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder, getItem(position));
        return convertView;
    }

    public abstract void bindView(int position, ViewHolder holder, T obj);

    /** The views of one row, looked up once by id. */
    public static class ViewHolder {
        private final View mItemView;
        private final SparseArray<View> mViews = new SparseArray<>();

        ViewHolder(View itemView) {
            this.mItemView = itemView;
        }

        /**
         * The cast is unchecked: the caller's expected type must match the actual view, or the
         * assignment at the call site throws ClassCastException.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            // The first lookup of an id searches the row; later lookups read the SparseArray.
            if (view == null) {
                view = mItemView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            TextView view = getView(id);
            view.setText(text);
            return this;
        }

        public ViewHolder setImageResource(int id, int resId) {
            ImageView view = getView(id);
            view.setImageResource(resId);
            return this;
        }

        public ViewHolder setVisibility(int id, int visibility) {
            getView(id).setVisibility(visibility);
            return this;
        }

        public ViewHolder setTextColor(int id, String color) {
            TextView view = getView(id);
            // Color.parseColor takes forms such as "#RRGGBB", e.g. "#FF0000"; an unknown string
            // throws IllegalArgumentException.
            view.setTextColor(Color.parseColor(color));
            return this;
        }
    }
}
