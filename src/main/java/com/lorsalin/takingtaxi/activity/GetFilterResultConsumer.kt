/*
 * Logs a filter-settings result, casts it to ContentFilterInfo and runs GetFilterResultRunnable
 * with it on the activity's UI thread.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.ContentFilterInfo
import io.reactivex.functions.Consumer

class GetFilterResultConsumer(val activity: NewTeamChatActivity) : Consumer<Any> {
    
    override fun accept(result: Any?) {
        Logger.e("filterInfo = "+result)
        val contentTeam = result as ContentFilterInfo
        activity.runOnUiThread(GetFilterResultRunnable(this,contentTeam))
    }
}
