/*
 * Receives the ShareSDK outcomes of a platform action (completion, error or cancellation) and
 * ignores each one, since every callback body is empty.
 */
package com.lorsalin.takingtaxi.activity

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import java.util.HashMap

/**
 * The internal constructor allows instances to be created only within this module.
 */
class ShowShareListener internal constructor() : PlatformActionListener {
    override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {

    }

    override fun onError(platform: Platform, i: Int, throwable: Throwable) {

    }

    override fun onCancel(platform: Platform, i: Int) {

    }
}
