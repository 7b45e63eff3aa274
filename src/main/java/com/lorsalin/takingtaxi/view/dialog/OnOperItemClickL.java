package com.lorsalin.takingtaxi.view.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Called when an item of an ActionSheetDialog is tapped.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
