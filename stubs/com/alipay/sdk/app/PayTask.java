/*
 * Stand-in for the Alipay SDK's PayTask (billing; there is no Alipay here): payV2 answers unpaid
 * ("6001"), unless a test's own call to setNextResultStatus set the status of the next answer, or
 * setNextFailure made the next call throw.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String nextResultStatus;
    private static volatile RuntimeException nextFailure;

    public PayTask(Activity activity) {
    }

    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public static void setNextFailure(RuntimeException failure) {
        nextFailure = failure;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        RuntimeException failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            throw failure;
        }
        String resultStatus = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
        result.put("memo", "");
        return result;
    }
}
