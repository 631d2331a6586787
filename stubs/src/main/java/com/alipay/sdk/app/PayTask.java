/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (Alipay's payment service, not to
 * be had here). A payment is never made: pay() answers the Alipay result string of a payment the
 * user did not finish (resultStatus 6001). Only a test may make it answer paid (9000), through
 * setPaidForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "6001";
    private static final String PAID = "9000";

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order. Called off the main thread; returns the result string
     * "resultStatus={..};memo={..};result={..}".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidForTest) {
            return "resultStatus={" + PAID + "};memo={};result={" + orderInfo
                    + "&success=\"true\"}";
        }
        return "resultStatus={" + UNPAID + "};memo={用户中途取消};result={}";
    }

    /** For tests only: whether later payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
