/*
 * On a zero code, removes from the tag adapter the item at the position last recorded by a tag
 * click.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.functions.Consumer

class FlowRemoveConsumer<T>(private val activity: UserInfoActivity) : Consumer<Any> {
    override fun accept(o: Any?) {
        val vo = o as ContentVo
        activity.runOnUiThread {
            if (vo.code == 0) {
                activity.flowLayoutAdapter!!.remove(activity.thisPosition)
            }
        }
    }
}
