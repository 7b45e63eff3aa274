/*
 * Adapts a list of ChatEmoji to a grid of item_face cells, each showing the emoji's drawable. The
 * list is fixed at construction, and there is no setData.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.model.ChatEmoji;

import java.util.List;

/**
 * One page of the emoji panel: a grid of emoji pictures; getItem gives the ChatEmoji.
 */
public class FaceAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ChatEmoji> data;

    public FaceAdapter(Context context, List<ChatEmoji> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ChatEmoji itself, so a click handler can read its text through getItem.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_face, parent, false);
        }
        ImageView face = convertView.findViewById(R.id.item_iv_face);
        // getId is a drawable resource id and is set straight on the image.
        face.setImageResource(data.get(position).getId());
        return convertView;
    }
}
