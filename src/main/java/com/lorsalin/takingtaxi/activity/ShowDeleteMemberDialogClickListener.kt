/*
 * Click handler that dismisses whichever dialog the shared reference holds at the moment of the
 * click.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class ShowDeleteMemberDialogClickListener(private val dialog: Ref.ObjectRef<Dialog>) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.element.dismiss()//取消
    }
}
