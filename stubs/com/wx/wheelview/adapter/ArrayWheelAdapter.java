// Stand-in for WheelView (not available here): shows each item's toString() as a centred text row.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {
    private final Context mContext;

    public ArrayWheelAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : null;
        // This stub draws each row as a plain centred TextView, while the library's adapter builds
        // its own WheelItem row view.
        if (text == null) {
            text = new TextView(mContext != null ? mContext : parent.getContext());
            text.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    text.getResources().getDisplayMetrics());
            text.setPadding(0, pad, 0, pad);
        }
        text.setText(String.valueOf(getItem(position)));
        return text;
    }
}
