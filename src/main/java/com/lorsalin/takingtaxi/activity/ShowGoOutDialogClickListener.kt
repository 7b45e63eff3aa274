/*
 * Click handler that closes the dialog found in the shared reference when the click happens.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class ShowGoOutDialogClickListener(private val dialog: Ref.ObjectRef<Dialog>) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.element.dismiss()//取消
    }
}
