/*
 * Shows a short message through T.showMine on each click, then dismisses the popup window it was
 * built with.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.widget.PopupWindow
import com.lorsalin.takingtaxi.utils.T

class UserOperationMenuClickListener (pwForUserOperationMenu: PopupWindow): View.OnClickListener {
    private var pwForUserOperationMenu:PopupWindow = pwForUserOperationMenu
    override fun onClick(v: View?) {
        T.showMine("发起群聊")
        pwForUserOperationMenu?.dismiss()
    }
}
