/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (Alipay's payment service, not to
 * be had here). A payment is never made: pay() answers the Alipay result string of a payment the
 * user did not finish (resultStatus 6001). Only a test may make it answer paid (9000), through
 * setPaidForTest, or another status (8000: still being confirmed), through setResultForTest. A
 * paid answer has Alipay's form: the order's fields, success="true", then Alipay's signature
 * (empty here: the stand-in holds no Alipay key).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "6001";
    private static final String PAID = "9000";

    private static volatile String statusForTest;

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order. Called off the main thread; returns the result string
     * "resultStatus={..};memo={..};result={..}".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // The Alipay SDK shows its payment screen and blocks until the user is done; this stub
        // returns at once.
        String status = statusForTest;
        if (PAID.equals(status)) {
            String fields = orderInfo.replaceAll("&sign(_type)?=\"[^\"]*\"", "");
            return "resultStatus={" + PAID + "};memo={};result={" + fields
                    + "&success=\"true\"&sign_type=\"RSA\"&sign=\"\"}";
        }
        if (status != null) {
            return "resultStatus={" + status + "};memo={};result={}";
        }
        return "resultStatus={" + UNPAID + "};memo={用户中途取消};result={}";
    }

    /** For tests only: whether later payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        statusForTest = paid ? PAID : null;
    }

    /** For tests only: the resultStatus later payments answer; null: not finished (6001). */
    public static void setResultForTest(String resultStatus) {
        statusForTest = resultStatus;
    }
}
