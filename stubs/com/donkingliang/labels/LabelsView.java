// Stand-in for LabelsView (not available here): a wrapping ViewGroup of TextView labels with multi-selection (a click toggles a label) and a click listener.
package com.donkingliang.labels;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private final List<Object> datas = new ArrayList<Object>();
    private final List<Integer> selected = new ArrayList<Integer>();
    private OnLabelClickListener clickListener;

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, new LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        datas.clear();
        selected.clear();
        if (labels == null) return;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < labels.size(); i++) {
            final T data = labels.get(i);
            final int position = i;
            // Each label gets only this padding and its text, unlike the library, which also
            // applies the view's label text colour, text size and background attributes.
            final TextView label = new TextView(getContext());
            label.setPadding(pad, pad / 2, pad, pad / 2);
            label.setText(provider.getLabelText(label, i, data));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click toggles the label here, which the library does only in its
                    // multi-select mode; in its default mode a click selects no label.
                    selectLabel(position, !selected.contains(position));
                    if (clickListener != null) clickListener.onLabelClick(label, data, position);
                }
            });
            datas.add(data);
            addView(label);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    /** The data of the selected labels, in label order (an ArrayList). */
    public List<Object> getSelectLabelDatas() {
        List<Object> result = new ArrayList<Object>();
        for (int i = 0; i < datas.size(); i++) {
            if (selected.contains(i)) result.add(datas.get(i));
        }
        return result;
    }

    /** Selects exactly the given positions. */
    public void setSelects(List<Integer> positions) {
        for (int i = 0; i < getChildCount(); i++) selectLabel(i, false);
        if (positions == null) return;
        for (Integer p : positions) {
            if (p != null && p >= 0 && p < getChildCount()) selectLabel(p, true);
        }
    }

    private void selectLabel(int position, boolean select) {
        if (select && !selected.contains(position)) selected.add(position);
        if (!select) selected.remove(Integer.valueOf(position));
        getChildAt(position).setSelected(select);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int avail = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > avail) {
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            lineHeight = Math.max(lineHeight, h);
        }
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int avail = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > avail) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
