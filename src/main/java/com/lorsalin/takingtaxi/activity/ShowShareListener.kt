/*
 * Implements the share SDK's completion, error and cancel callbacks with empty bodies, so no share
 * outcome triggers any action.
 */
package com.lorsalin.takingtaxi.activity

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import java.util.HashMap

class ShowShareListener : PlatformActionListener {

    override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
    }

    override fun onError(platform: Platform, i: Int, throwable: Throwable) {
    }

    override fun onCancel(platform: Platform, i: Int) {
    }
}
