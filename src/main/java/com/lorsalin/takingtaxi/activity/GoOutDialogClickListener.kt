/*
 * Closes the dialog held in a shared reference on click, so that reference must be set before any
 * click.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

class GoOutDialogClickListener(private val dialog: Ref.ObjectRef<Dialog>) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.element.dismiss()
    }
}
