/*
 * On result code 0, opens the activity's selection dialog with the payer id, payer name and fee
 * from the reply; any other code is ignored.
 */
package com.lorsalin.takingtaxi.activity

import com.lorsalin.takingtaxi.vo.PaySuccessBack

internal class PayMoneyResultRunnable(private val activity: NewTeamChatActivity, private val contentVo: PaySuccessBack) :
    Runnable {
    override fun run() {
        if (contentVo.code == 0) {
            activity.showSelectDialog(contentVo.content!!.payerId,
                contentVo.content!!.payerName!!, contentVo.content!!.fee!!)
        }
    }
}
