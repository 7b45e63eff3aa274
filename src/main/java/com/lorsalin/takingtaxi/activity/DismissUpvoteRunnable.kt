/*
 * Runnable wrapper that calls setDismiss on the held UpvoteDialog builder when run.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.view.UpvoteDialog

internal class DismissUpvoteRunnable(private val builder: UpvoteDialog.Builder) : Runnable {

    override fun run() {
        builder.setDismiss()
    }
}
