// Stand-in for AndroidSwipeLayout (not available here): a swipe listener that ignores every event.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    public SimpleSwipeListener() {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
