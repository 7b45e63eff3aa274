/*
 * Runnable that receives a car-kind list response and tests it for code 0 and present content.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.ContentCarKindList

internal class ProviderResultTask(private val contentCarKindList: ContentCarKindList) : Runnable {

    override fun run() {
        if (contentCarKindList.code != null && contentCarKindList.code == 0) {
            if (contentCarKindList.content != null) {

            }
        }
    }
}
