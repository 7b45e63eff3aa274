/*
 * On a dissolve reply with code 0, logs it, stores an empty string under the "tourId" preference
 * key and finishes the activity. A null or non-zero code does nothing.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentNo
import com.showame.setting.utils.SharedPreferencesHelper

class DissolveTeamResultRunnable(
    var consumer: DissolveTeamResultConsumer,
    val contentVo: ContentNo
) : Runnable {
    override fun run() {
        val code = contentVo.code
        if (null != code) {
            if (0 == code) {
                Logger.e("-----------小队解散了----------")
                SharedPreferencesHelper.putString(consumer.activity, "tourId", "")
                consumer.activity.finish()
            }
        }

    }


}
