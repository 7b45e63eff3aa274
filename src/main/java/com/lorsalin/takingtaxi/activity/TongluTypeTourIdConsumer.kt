/*
 * Saves the tour id from a team-info event into shared preferences under the key "tourId" on the
 * UI thread; a null or empty tourId keeps the previous value, and null content throws.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.functions.Consumer

internal class TongluTypeTourIdConsumer(private val activity: TongluTypeActivity) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(o: Any) {
        val contentVo = o as ContentTeamInfo
        activity.runOnUiThread {
            val team = contentVo.content
            if (!TextUtils.isEmpty(team!!.tourId)) {
                SharedPreferencesHelper.putString(activity, "tourId", team.tourId)
            }
        }
    }
}
