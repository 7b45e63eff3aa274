/*
 * Shows a list of strings as a full-width sheet pinned to the bottom of the window, with an
 * optional title and a cancel button. Item taps go to the OnOperItemClickL set on it; the cancel
 * button dismisses the sheet, while an item tap does not, so the listener has to dismiss it if
 * needed.
 */
package com.lorsalin.takingtaxi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;

/**
 * A list of choices shown at the bottom of the screen, with a cancel button. The third
 * constructor argument is the view the original sheet animated with; the sheet shows without
 * animation, so it is not used.
 */
public class ActionSheetDialog extends Dialog {

    private final TextView mTitle;
    private OnOperItemClickL mOnOperItemClickL;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, R.style.WhiteDialog);
        setContentView(R.layout.dialog_action_sheet);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Set on the window after setContentView so the sheet spans the width and is only as
            // tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTitle = (TextView) findViewById(R.id.action_sheet_title);
        ListView list = (ListView) findViewById(R.id.action_sheet_list);
        // Each item is shown by its string in the platform's one-line list row.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before a listener is set are dropped.
                if (mOnOperItemClickL != null) {
                    mOnOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so calls can chain, e.g. new ActionSheetDialog(...).isTitleShow(false).
     */
    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        mTitle.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        mOnOperItemClickL = onOperItemClickL;
    }
}
