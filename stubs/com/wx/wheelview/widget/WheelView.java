// Stand-in for WheelView (not available here): a single-choice ListView; the selected item is the checked position (the first item after setWheelData), drawn in the style's selected colour.
package com.wx.wheelview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    public enum Skin { Common, Holo, None }

    public static class WheelViewStyle {
        public int textColor = 0xFF888888;
        public int selectedTextColor = 0xFF000000;
        /** In sp (kept; rows are drawn at one size by this stand-in). */
        public int selectedTextSize = 16;

        public WheelViewStyle() {
        }
    }

    private BaseWheelAdapter<T> wheelAdapter;
    private Skin skin = Skin.None;
    private WheelViewStyle style = new WheelViewStyle();
    private String extraText;
    private int extraTextColor;
    private int extraTextSize;
    private int extraMargin;

    public WheelView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        this.wheelAdapter = adapter;
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    /** Needs the wheel adapter first; selects the first item. */
    public void setWheelData(List<T> data) {
        if (wheelAdapter == null) throw new IllegalStateException("setWheelAdapter must come first");
        wheelAdapter.setData(data);
        clearChoices();
        if (data != null && !data.isEmpty()) setItemChecked(0, true);
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        requestLayout();
    }

    /** Unit text shown beside the selected item (kept; not drawn by this stand-in). */
    public void setExtraText(String text, int textColor, int textSize, int margin) {
        this.extraText = text;
        this.extraTextColor = textColor;
        this.extraTextSize = textSize;
        this.extraMargin = margin;
    }

    /** Colours each row: the checked (activated) row gets the selected colour. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (style == null) return;
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_activated}, {}},
                new int[]{style.selectedTextColor, style.textColor});
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) ((TextView) child).setTextColor(colors);
        }
    }
}
