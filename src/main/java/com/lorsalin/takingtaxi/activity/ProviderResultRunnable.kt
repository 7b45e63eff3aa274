/*
 * Returns early from a car-kind list result when its code is missing or non-zero, or when its
 * content is present.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentCarKindList

class ProviderResultRunnable(
    private val contentCarKindList: ContentCarKindList
) : Runnable {

    override fun run() {

        val code: Int? = contentCarKindList.code
        if (code == null || code != 0) return

        if (contentCarKindList.content != null) return
    }
}
