// Stand-in for AndroidSwipeLayout (not available here): a FrameLayout that keeps its show mode, drag views and listeners; there is no swipe gesture, so a row never opens.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<DragEdge, View>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private ShowMode showMode = ShowMode.PullOut;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
    }

    public void addSwipeListener(SwipeListener listener) {
        // Listeners are only stored and never called here, unlike the library, which calls onOpen
        // and onClose as a row opens and closes.
        listeners.add(listener);
    }
}
