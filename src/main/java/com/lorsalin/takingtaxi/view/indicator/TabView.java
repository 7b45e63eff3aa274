/*
 * Builds one indicator tab from an inflated layout that holds a label, a red dot and a number
 * badge, and offers setters that toggle each part. The three-argument constructor reads an
 * optional text color from the styled attributes before calling initTabView, because findViews
 * applies that color right after inflating. findViews inflates getLayout() into this view, looks
 * up the child views by id, then hides the dot and resets the badge to zero, so the later setters
 * work on views that have already been found. The tab id and tag are plain fields that the caller
 * sets and reads.
 */
package com.lorsalin.takingtaxi.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;

/**
 * 指示器中的单个Tab视图（文字、红点、数字消息）
 */
public class TabView extends LinearLayout {

    //tab文字（给外层提供设置接口）
    private TextView mTabText;
    //是否展示红点
    private ImageView mTabRedPoint;
    //数值展示
    private FrameLayout mNumValueFrameLayout;
    private TextView mNumValueText;

    private int mColor;
    private boolean mHasColor;
    //唯一ID
    private int mTabId;
    //附加值
    private Object mTag;

    public TabView(final Context context) {
        this(context, null);
    }

    public TabView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TabView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TabView);

        // 第一个属性为文字颜色，未设置时为-1
        mColor = typedArray.getColor(0, -1);
        // The value -1 is itself a valid color (opaque white as ARGB), so hasValue is the only way
        // to tell an unset attribute from an explicit white.
        mHasColor = typedArray.hasValue(0);

        typedArray.recycle();

        initTabView();
    }
    /**
     * 初始化TabView
     */
    protected void initTabView() {
        findViews();
    }
    /**
     * 查找视图
     */
    protected void findViews() {
        //一定要这个，不然没有xml效果
        LayoutInflater.from(getContext()).inflate(getLayout(), this);
        RelativeLayout mTabItemLayout = (RelativeLayout) findViewById(R.id.tab_item_layout);
        // Subclasses that override getLayout must keep these ids, because every setter works
        // through these fields.
        mTabText = (TextView) findViewById(R.id.tabText);
        mTabRedPoint = (ImageView) findViewById(R.id.tabRedPoint);
        mNumValueFrameLayout = (FrameLayout) findViewById(R.id.numValue);
        mNumValueText = (TextView) findViewById(R.id.numValueText);

        // If the attribute was not set, the default text_333 color is used.
        if (mHasColor) {
            mTabText.setTextColor(mColor);
        } else {
            mTabText.setTextColor(getResources().getColor(R.color.text_333));
        }

        // The tab starts with the dot hidden and, through setNumValue(0), with the badge gone.
        setRedPoint(false);
        setNumValue(0);
    }
    /**
     * 设置TabText
     */
    public void setTabText(String text) {
        mTabText.setText(text);
    }
    /**
     * 设置TabText选中时的字体颜色和大小
     */
    public void setTabTextColor() {
        mTabText.setTextColor(getResources().getColor(R.color.black));
        // setTextSize(float) takes sp units; this selected style and the unselected style in
        // setTabTextColorDef both replace the color chosen in the constructor.
        mTabText.setTextSize(20);
    }

    /**
     * 设置TabText字体大小和颜色
     */
    public void setTabTextColorDef() {
        mTabText.setTextColor(getResources().getColor(R.color.text_999));
        mTabText.setTextSize(16);
    }
    /**
     * 设置TabText
     */
    public void setTabText(@StringRes int res) {
        mTabText.setText(res);
    }

    /**
     * 返回红点展示状态
     */
    public boolean isRedPointShow() {
        return mTabRedPoint.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置红点展示状态
     */
    public void setRedPoint(boolean visible) {
        // INVISIBLE keeps the dot's space in the layout, unlike the badge, which uses GONE and
        // gives its space up.
        mTabRedPoint.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }
    /**
     * 返回数字消息展示状态
     *
     * @return true 为展示，false为隐藏
     */
    public boolean isNumValueShow(){
        return mNumValueFrameLayout.getVisibility() == View.VISIBLE;
    }
    /**
     * 设置数字消息是否展示
     */
    public void setNumValueIsShow(boolean visible){
        mNumValueFrameLayout.setVisibility(visible ? VISIBLE : View.GONE);
    }

    /**
     * 设置数字信息
     */
    public void setNumValue(int numValue) {
        mNumValueText.setText(numValue+"");
        // Only positive counts show the badge: setNumValue(3) shows "3", while 0 or a negative
        // value still sets the text but hides the frame.
        setNumValueIsShow(numValue > 0);
    }

    /**
     * 获取TabViewID
     */
    public int getTabId() {
        return mTabId;
    }

    /**
     * 设置TabViewID
     */
    public void setTabId(int tabId) {
        this.mTabId = tabId;
    }

    /**
     * 获取TAG
     */
    @Override
    public Object getTag() {
        return mTag;
    }

    /**
     * 设置TAG
     */
    @Override
    public void setTag(Object tag) {
        // The value lives in mTag and is not passed to the superclass, so View's own tag storage
        // is never written.
        this.mTag = tag;
    }




    /**
     * 获取布局Id
     */
    protected int getLayout() {
        return R.layout.layout_tab_view;
    }
}
