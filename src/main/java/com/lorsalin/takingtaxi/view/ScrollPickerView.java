/*
 * Draws a list of strings as a vertical wheel of five rows centred on the selected one, and moves
 * the selection one item for each row height the finger drags. Every change to the selection, the
 * data or the wrap mode goes through setSelectedPosition and adjust, which keep mSelected inside
 * the list: wrapped when circulation is on, clamped otherwise, and 0 for an empty list.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the selected item is drawn in the middle with its neighbours above and
 * below. Dragging by one row height moves the selection by one item. With circulation on (the
 * default) the list wraps around at its ends; otherwise the selection stops there.
 */
public class ScrollPickerView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final List<String> mData = new ArrayList<>();
    private int mSelected;
    private boolean mIsCirculation = true;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private final float mTextSize;
    private float mLastY;
    private float mDragged;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mTextSize = 16 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Re-fits the old selection to the new list: with circulation off, a selection of 7 on a
        // 3-item list becomes 2.
        setSelectedPosition(mSelected);
    }

    public void setSelectedPosition(int position) {
        mSelected = adjust(position);
        invalidate();
    }

    public String getSelectedItem() {
        // Null for an empty list; otherwise adjust has kept mSelected a valid index.
        return mData.isEmpty() ? null : mData.get(mSelected);
    }

    public void setIsCirculation(boolean isCirculation) {
        mIsCirculation = isCirculation;
        setSelectedPosition(mSelected);
    }

    /** Brings a position into the list: wrapped with circulation, else clamped to the ends. */
    private int adjust(int position) {
        int size = mData.size();
        if (size == 0) {
            return 0;
        }
        if (mIsCirculation) {
            // The double modulo wraps negatives too: with 24 items, -1 gives ((-1 % 24) + 24) % 24
            // = 23.
            return ((position % size) + size) % size;
        }
        return Math.max(0, Math.min(position, size - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows by five text sizes, 200dp by 80dp, which resolveSize then fits to the
        // parent's specs.
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        int width = resolveSize((int) (mTextSize * 5), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int half = VISIBLE_ITEMS / 2;
        // With half = 2, offsets -2 to 2 draw the selected row and two on each side; when
        // wrapping, a list shorter than five repeats items, and without wrapping rows past the
        // ends stay blank.
        for (int offset = -half; offset <= half; offset++) {
            int index = mSelected + offset;
            if (mIsCirculation) {
                index = adjust(index);
            } else if (index < 0 || index >= mData.size()) {
                continue;
            }
            boolean selected = offset == 0;
            mPaint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
            mPaint.setTextSize(selected ? mTextSize * 1.2f : mTextSize);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting their mean puts the text's
            // vertical centre on the row centre.
            float baseline = centerY + offset * mItemHeight - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mData.get(index), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = 0;
                // Keeps the parent from taking over the drag as a scroll of its own.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragged += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down shows earlier items, dragging up later ones.
                while (Math.abs(mDragged) >= mItemHeight) {
                    // Each whole row of drag makes one step and is taken out of mDragged, so the
                    // rest carries over: at 40px rows, 95px down selects the item two places
                    // earlier and leaves 15px.
                    int step = mDragged > 0 ? -1 : 1;
                    mDragged += step * mItemHeight;
                    // At a clamped end the step is still consumed, so drag does not build up past
                    // the end.
                    setSelectedPosition(mSelected + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drops the partial drag; a release never moves the selection.
                mDragged = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
