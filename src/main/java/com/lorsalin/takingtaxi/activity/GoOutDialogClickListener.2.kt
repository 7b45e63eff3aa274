/*
 * Dismisses the dialog passed to its constructor when its view is clicked.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.View

class GoOutDialogClickListener (dialog: Dialog): View.OnClickListener {
    private var dialog:Dialog = dialog;
    override fun onClick(v: View?) {
        dialog?.dismiss()
    }
}
