/*
 * Closes the dialog held in a shared reference, read at click time, not construction.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

class DismissDialogListener(private val dialog: Ref.ObjectRef<Dialog>) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.element.dismiss()
    }
}
