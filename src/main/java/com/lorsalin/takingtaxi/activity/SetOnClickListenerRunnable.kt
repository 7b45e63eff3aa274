/*
 * A single shared Runnable instance whose run performs no work.
 */
package com.lorsalin.takingtaxi.activity

internal object SetOnClickListenerRunnable : Runnable {
    override fun run() {

    }
}
