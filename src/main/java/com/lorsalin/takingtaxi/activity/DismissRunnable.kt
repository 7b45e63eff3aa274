/*
 * Runnable that, when run, calls setDismiss on the UpvoteDialog builder it was given.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.view.UpvoteDialog

class DismissRunnable(
    private val builder: UpvoteDialog.Builder
) : Runnable {

    override fun run() {

        // 关闭布局
        builder.setDismiss()
    }
}
