/*
 * Receives clicks on a header item by position and on an item by group position.
 */
package com.lorsalin.takingtaxi.model;

import android.view.View;

public interface HeaderClickListener {
    void onHeaderItemClick(View view, int position);
    void onItemClick(View view, int group_position);
}
