// Stand-in for AndroidSwipeLayout (not available here): the adapter's row manager; rows cannot be swiped open here, so closing them all has nothing to do.
package com.daimajia.swipe.adapters;

public class SwipeItemManager {
    public void closeAllItems() {
    }
}
