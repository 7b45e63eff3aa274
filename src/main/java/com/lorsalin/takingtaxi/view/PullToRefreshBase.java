/*
 * Pull gesture handling for a vertical LinearLayout made of a header, the wrapped view and a
 * footer. Subclasses supply the wrapped view and report when it is at its top or its end.
 * onInterceptTouchEvent uses those answers to take over a vertical drag. onTouchEvent then updates
 * the header or footer text and, on release, either starts a refresh or load or hides the line
 * again. mRefreshing and mLoading stay set until the matching complete method is called, and while
 * one is set, a new pull of that kind is not taken over.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view between a header and a footer line. Pulling down at its top (when pull
 * refresh is enabled) or up at its end (when pull load is enabled) further than a threshold and
 * letting go starts a refresh or a load: the listener is called and the header or footer says
 * so until onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which line the current drag is driving; NONE leaves touches to the wrapped view.
     */
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * Movement in pixels below which a drag is not yet treated as a pull, so taps and small
     * jitters reach the wrapped view.
     */
    private final int mTouchSlop;
    /**
     * 60 dp in pixels, e.g. 180 at density 3; a pull has to go past this to trigger.
     */
    private final float mThreshold;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    /**
     * Each flag is set from the start of a refresh or load until the matching complete call, and
     * blocks starting another of the same kind.
     */
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * When null, the header shows only its state line.
     */
    private CharSequence mLastUpdatedLabel;
    private OnRefreshListener<T> mListener;

    private int mPullMode = NONE;
    /**
     * The Y of the last ACTION_DOWN seen by onInterceptTouchEvent; both handlers measure the pull
     * from it.
     */
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 60 * getResources().getDisplayMetrics().density;

        mHeader = createLine(context);
        // This abstract method is called from the superclass constructor, before subclass fields
        // are initialised, so an implementation can rely only on its arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = createLine(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the wrapped view all the height left over after the header
        // and footer.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createLine(Context context) {
        TextView line = new TextView(context);
        line.setGravity(Gravity.CENTER);
        // 10 dp above and below, e.g. 30 px at density 3.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        line.setPadding(0, padding, 0, padding);
        // Both lines start hidden and are shown only during a pull, a refresh or a load.
        line.setVisibility(GONE);
        return line;
    }

    /** Makes the wrapped scrolling view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its first item at the top. */
    protected abstract boolean isReadyForPullDown();

    /** Whether the wrapped view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public boolean getPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel = label;
    }

    /** Starts a pull-down refresh as if the user had pulled. */
    public void doPullRefreshing() {
        // Ignored while pull refresh is disabled or a refresh is already running, so repeated
        // calls do not reach the listener twice.
        if (mPullRefreshEnabled && !mRefreshing) {
            startRefreshing();
        }
    }

    public void onPullDownRefreshComplete() {
        // Must follow every refresh the listener receives, or later pull-downs and
        // doPullRefreshing calls are refused.
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        // Must follow every load the listener receives, or later pull-ups are never taken over.
        mLoading = false;
        mFooter.setVisibility(GONE);
    }

    private void startRefreshing() {
        // The flag is set before the listener runs, so a listener that completes at once leaves
        // the header hidden and the flag clear.
        mRefreshing = true;
        showHeader("正在刷新...");
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        mLoading = true;
        mFooter.setText("正在加载...");
        mFooter.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    private void showHeader(String state) {
        // With a label set, the header gets a second line made of "最后更新：" followed by the label.
        mHeader.setText(mLastUpdatedLabel == null ? state : state + "\n最后更新：" + mLastUpdatedLabel);
        mHeader.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the rest of the gesture away from the wrapped view; that happens
        // only on a MOVE that qualifies, so the DOWN still reaches the child.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Each new gesture starts undecided.
                mPullMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Pull-down is tried first: it needs a downward drag past the slop, refresh
                // enabled and idle, and the view at its top, e.g. with a slop of 24 a drag of 30
                // px down qualifies.
                if (dy > mTouchSlop && mPullRefreshEnabled && !mRefreshing && isReadyForPullDown()) {
                    mPullMode = PULL_DOWN;
                } else if (-dy > mTouchSlop && mPullLoadEnabled && !mLoading && isReadyForPullUp()) {
                    // An upward drag needs -dy above the slop, e.g. a move from y 500 to 470 gives
                    // dy -30.
                    mPullMode = PULL_UP;
                }
                // Returning true here routes the rest of the gesture to onTouchEvent.
                return mPullMode != NONE;
        }
        // Other actions never take over the gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pull in progress, the event gets LinearLayout's default handling.
        if (mPullMode == NONE) {
            return super.onTouchEvent(event);
        }
        // Positive in the direction of the pull, e.g. a pull-up from y 500 to 300 gives 200.
        float distance = mPullMode == PULL_DOWN ? event.getY() - mDownY : mDownY - event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mPullMode == PULL_DOWN) {
                    // The text changes once the pull passes the threshold and changes back if the
                    // finger returns below it.
                    showHeader(distance > mThreshold ? "松开刷新" : "下拉刷新");
                } else {
                    mFooter.setText(distance > mThreshold ? "松开加载" : "上拉加载更多");
                    mFooter.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The mode is copied and then cleared, so the gesture ends in NONE whichever
                // branch runs.
                int mode = mPullMode;
                mPullMode = NONE;
                // A cancel never triggers, even past the threshold; only a lift beyond it does,
                // e.g. with a threshold of 180, a lift at 200 px starts a refresh, while one at
                // 150 px just hides the header.
                boolean far = event.getActionMasked() == MotionEvent.ACTION_UP && distance > mThreshold;
                if (mode == PULL_DOWN) {
                    if (far) {
                        startRefreshing();
                    } else {
                        mHeader.setVisibility(GONE);
                    }
                } else {
                    if (far) {
                        startLoading();
                    } else {
                        mFooter.setVisibility(GONE);
                    }
                }
                return true;
        }
        // Other actions of a taken-over gesture, such as extra pointers, are consumed and ignored.
        return true;
    }

    /**
     * Each method receives this view, so one listener can tell several lists apart.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
