// Stand-in for the Alipay SDK's PayTask: a billing stand-in that answers "user cancelled" unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes the following payments succeed (true) or be cancelled (false).
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return sPaid
                ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
