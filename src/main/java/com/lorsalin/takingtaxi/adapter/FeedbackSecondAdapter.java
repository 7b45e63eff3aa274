/*
 * Lists FeedbackItem questions in item_feedback_second rows: the question text, plus a checked or
 * unchecked icon chosen from the item's status. The adapter only reads status. Because setData
 * just stores the list and calls notifyDataSetChanged, passing the same list after a status change
 * redraws the icons.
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
import com.lorsalin.takingtaxi.model.FeedbackItem;

import java.util.List;

/**
 * The feedback questions; the one whose status is 1 shows a check.
 */
public class FeedbackSecondAdapter extends BaseAdapter {
    private final Context mContext;
    private List<FeedbackItem> mData;

    public FeedbackSecondAdapter(Context context, List<FeedbackItem> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setData(List<FeedbackItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_second, parent, false);
        }
        FeedbackItem item = mData.get(position);
        TextView content = convertView.findViewById(R.id.tv_content);
        ImageView check = convertView.findViewById(R.id.iv_check);
        content.setText(item.getContent());
        // Status 1 shows feedback_checked, and 0 or any other value shows the unchecked icon.
        // Several items at 1 would all show a check, because the adapter keeps no single choice.
        check.setImageResource(item.getStatus() == 1 ? R.mipmap.feedback_checked : R.mipmap.feedback_unchecked);
        return convertView;
    }
}
