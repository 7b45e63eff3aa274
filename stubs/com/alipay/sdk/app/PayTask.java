// Stand-in for the Alipay SDK's PayTask: the served SDK sends the order to Alipay's gateway and
// cashier, which cannot be reached here, so no payment is ever made: pay() answers as the SDK
// does when it cannot reach Alipay (resultStatus 6002), and the order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6002};memo={网络连接出错};result={}";
    }
}
