/*
 * Click handler that dismisses the dialog the shared reference points to at click time.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class ShowNewMemberDialogClickListener(private val dialog: Ref.ObjectRef<Dialog>) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.element.dismiss()//取消
    }
}
