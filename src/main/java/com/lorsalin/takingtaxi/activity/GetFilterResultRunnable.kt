/*
 * Opens the team filter popup over mRlTeam, fills it with the returned filter values and wires its
 * buttons. While it is open the map is hidden and the background dimmed to alpha 0.6. Closing
 * paths restore alpha 1 and show the map again only when isShowMap is true. Confirm builds a
 * filter from the popup using the saved tourId and the activity's tourType and sends it through
 * MainActivity2's socket manager.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.vo.ContentFilterInfo
import com.showame.setting.utils.SharedPreferencesHelper

class GetFilterResultRunnable(
        val consumer: GetFilterResultConsumer,
        val contentFilterInfo: ContentFilterInfo
) : Runnable {

    override fun run() {
        consumer.activity.closeProgressDialog()
        // Hidden before the popup appears; each close path below makes it visible again only when
        // isShowMap is set.
        consumer.activity.mMapView.visibility = View.GONE
        consumer.activity.mFilterTeamPop.showPopupWindow(consumer.activity.mRlTeam)
        consumer.activity.backgroundAlpha(0.6f)

        // With null content the popup is already shown and dimmed, but gets no values and no
        // dismiss or click listeners from this code.
        contentFilterInfo.content?.let {
            consumer.activity.mFilterTeamPop.maxMemberNum = it.maxMemberNum
            consumer.activity.mFilterTeamPop.maxDistance = it.maxDistance
            consumer.activity.mFilterTeamPop.sex = it.sex

            consumer.activity.mFilterTeamPop.setOnDismissListener {
                consumer.activity.backgroundAlpha(1f)
                if (consumer.activity.isShowMap)
                    consumer.activity.mMapView.visibility = View.VISIBLE
            }

            consumer.activity.mFilterTeamPop.setOnclickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only confirm_text and cancel_text are handled; clicks with any other id do
                    // nothing.
                    if (v!!.id == R.id.confirm_text) {
                        val tourId = SharedPreferencesHelper.getString(consumer.activity,"tourId")
                        val filterInfo = consumer.activity.mFilterTeamPop.getFilterInfo(tourId,consumer.activity.tourType)
                        // Throws if getInstance() returns null; if socketManager is null the send
                        // is skipped but the popup still closes.
                        MainActivity2.getInstance()!!.socketManager?.setFilterInfo(filterInfo)

                        consumer.activity.mFilterTeamPop.dismiss()
                        if (consumer.activity.isShowMap)
                            consumer.activity.mMapView.visibility = View.VISIBLE
                    }
                    // Cancel resets the alpha itself before dismissing, while confirm makes no
                    // backgroundAlpha call of its own.
                    if (v.id == R.id.cancel_text) {
                        consumer.activity.backgroundAlpha(1f)
                        if (consumer.activity.isShowMap)
                            consumer.activity.mMapView.visibility = View.VISIBLE
                        consumer.activity.mFilterTeamPop.dismiss()
                    }
                }
            })
        }
    }
}
