/*
 * A runnable that does nothing, for callers that require a Runnable.
 */
package com.lorsalin.takingtaxi.activity

class EmptyRunnable : Runnable {
    override fun run() {
        //无任何操作.
    }
}
