/*
 * Click handler that dismisses the dialog passed at construction, held directly rather than
 * through a reference.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.View

internal class ShowSelectDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()

    }
}
