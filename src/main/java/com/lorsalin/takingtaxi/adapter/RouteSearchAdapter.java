/*
 * Adapts AMap search results (PoiItem) to item_route_search rows. Each row shows the item's title.
 * When the showAddress flag given at construction is set, the row also shows the snippet as its
 * address line; otherwise that line is gone. setData replaces the results and redraws.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.lorsalin.takingtaxi.R;

import java.util.List;

/**
 * Places found by a search: the name, and the address under it when showAddress is set.
 */
public class RouteSearchAdapter extends BaseAdapter {
    private final Context mContext;
    private List<PoiItem> poiItems;
    private final boolean showAddress;

    public RouteSearchAdapter(Context context, List<PoiItem> poiItems, boolean showAddress) {
        this.mContext = context;
        this.poiItems = poiItems;
        this.showAddress = showAddress;
    }

    public void setData(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, whether it comes from the constructor or from setData; an
        // empty list shows no rows.
        return poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_route_search, parent, false);
        }
        PoiItem item = poiItems.get(position);
        TextView title = convertView.findViewById(R.id.tv_title);
        TextView address = convertView.findViewById(R.id.tv_address);
        title.setText(item.getTitle());
        address.setText(item.getSnippet());
        // The snippet text is set even when hidden. showAddress is fixed for the adapter's life,
        // so every row matches.
        address.setVisibility(showAddress ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
