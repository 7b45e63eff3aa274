/*
 * Adapts MessageItem entries to item_slide rows, each filled with the item's icon resource, title,
 * message and time. The adapter keeps the list it is given and has no setData.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.vo.MessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of MessageItem: icon, title, message and the text on the right.
 */
public class SlideAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<MessageItem> mMessageItems;

    public SlideAdapter(Context context, List<MessageItem> messageItems) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 rather than throwing.
        this.mMessageItems = messageItems != null ? messageItems : new ArrayList<MessageItem>();
    }

    @Override
    public int getCount() {
        return mMessageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each bind looks up the four views again, and a recycled row is refilled from the item at
        // its new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_slide, parent, false);
        }
        MessageItem item = mMessageItems.get(position);
        ImageView icon = convertView.findViewById(R.id.iv_icon);
        TextView title = convertView.findViewById(R.id.tv_title);
        TextView msg = convertView.findViewById(R.id.tv_msg);
        TextView time = convertView.findViewById(R.id.tv_time);
        icon.setImageResource(item.getIconRes());
        title.setText(item.getTitle());
        msg.setText(item.getMsg());
        time.setText(item.getTime());
        return convertView;
    }
}
