/*
 * Runnable that handles a filter-settings response: it always closes the progress dialog, and if
 * content is present it shows the activity's popup under the title view, fills it with car type,
 * member count, distance, sex and other values, then wires its buttons.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.vo.ContentFilterInfo

internal class FilterResultTask(private val activity: TeamChatActivity2,
                                private val contentFilterInfo: ContentFilterInfo) : Runnable {

    override fun run() {
        activity.closeProgressDialog()
        val contentFilterItem = contentFilterInfo.content
        if (contentFilterItem != null) {
            // popWindow must already be set on the activity before this runs, or the non-null
            // assertion throws.
            activity.popWindow!!.showPopupWindow(activity.findViewById(R.id.titleView))
            activity.popWindow!!.setCarType(contentFilterItem.carType)
            activity.popWindow!!.setMaxMemberNum(contentFilterItem.maxMemberNum)
            activity.popWindow!!.setMaxDistance(contentFilterItem.maxDistance)
            activity.popWindow!!.setCarType(contentFilterItem.carType)
            activity.popWindow!!.setSex(contentFilterItem.sex)
            activity.popWindow!!.setOther(contentFilterItem.other)
            // Confirm hands off to the activity's setFilterInfo without dismissing here; cancel
            // only dismisses the popup.
            activity.popWindow!!.setOnclickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (v.id == R.id.confirm_text) {
                        activity.setFilterInfo()
                    }
                    if (v.id == R.id.cancel_text) {
                        activity.popWindow!!.dismiss()
                    }
                }
            })
        }
    }
}
