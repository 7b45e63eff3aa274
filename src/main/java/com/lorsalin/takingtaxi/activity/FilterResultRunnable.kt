/*
 * On the UI thread, closes the progress dialog and, when the result has filter content, shows the
 * activity's filter popup anchored to the title layout. It fills the popup with the returned car
 * type, member limit, distance, sex and other values, then sets the popup's click listener.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.vo.ContentFilterInfo
import com.lorsalin.takingtaxi.vo.FilterInfo

class FilterResultRunnable(
    private val consumer: FilterResultConsumer,
    private val contentFilterInfo: ContentFilterInfo
) : Runnable {

    override fun run() {

        val activity = consumer.activity

        activity.closeProgressDialog()

        val content: FilterInfo? = contentFilterInfo.content
        // The progress dialog is closed before this check, so it goes away even when there is no
        // content to show.
        if (content == null) return

        activity.popWindow!!.showPopupWindow(activity.findViewById(R.id.title_layout))
        activity.popWindow!!.setCarType(content.carType)
        activity.popWindow!!.setMaxMemberNum(content.maxMemberNum)
        activity.popWindow!!.setMaxDistance(content.maxDistance)
        activity.popWindow!!.setCarType(content.carType)
        activity.popWindow!!.setSex(content.sex)
        activity.popWindow!!.setOther(content.other)
        // Confirm hands control back to the activity's setFilterInfo; cancel only dismisses the
        // popup.
        activity.popWindow!!.setOnclickListener(View.OnClickListener { view ->

            if (view.id == R.id.confirm_text) {
                activity.setFilterInfo()
            }

            if (view.id == R.id.cancel_text) {
                activity.popWindow!!.dismiss()
            }
        })

    }
}
