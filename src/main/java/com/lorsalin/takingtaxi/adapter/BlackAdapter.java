/*
 * Adapts a list of Blacklist entries to item_black rows for a list view. getView fills each row
 * with three things: the avatar, loaded by friend id through GlideUtils; the nickname; and the
 * formatted add time. It wires the row's remove text to the RemoveOnClickListener given at
 * construction, passing the row position. The adapter never changes its list itself: removal is
 * left to the listener, and setData swaps in a new list and redraws.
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
import com.lorsalin.takingtaxi.utils.GlideUtils;
import com.lorsalin.takingtaxi.utils.TimeUtil;
import com.lorsalin.takingtaxi.vo.Blacklist;

import java.util.List;

/**
 * The blacklist: each row shows the blocked user and a remove button that reports its position.
 */
public class BlackAdapter extends BaseAdapter {
    private final Context mContext;
    private List<Blacklist> mData;
    private final RemoveOnClickListener removeOnClickListener;

    public BlackAdapter(Context context, List<Blacklist> data, RemoveOnClickListener removeOnClickListener) {
        this.mContext = context;
        this.mData = data;
        this.removeOnClickListener = removeOnClickListener;
    }

    public void setData(List<Blacklist> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // mData must not be null, because the constructor and setData both store it as given.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but their child views are looked up again on each bind, since
        // no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_black, parent, false);
        }
        Blacklist black = mData.get(position);
        ImageView head = convertView.findViewById(R.id.iv_head);
        TextView name = convertView.findViewById(R.id.tv_name);
        TextView time = convertView.findViewById(R.id.tv_time);
        TextView remove = convertView.findViewById(R.id.tv_remove);
        GlideUtils.loadSmallPic(mContext, black.getFriendId(), head);
        name.setText(black.getNickName());
        // addTime is a numeric string; Long.valueOf throws NumberFormatException on an empty or
        // non-numeric value.
        time.setText(TimeUtil.getDateTime(Long.valueOf(black.getAddTime())));
        // A fresh listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeOnClickListener != null) {
                    removeOnClickListener.removeOnClick(position);
                }
            }
        });
        return convertView;
    }

    public interface RemoveOnClickListener {
        void removeOnClick(int position);
    }
}
