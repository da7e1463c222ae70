// Stand-in for the Alipay SDK's PayTask: billing can't be had here, so every payment answers unpaid
// (resultStatus "6001", the user left the payment). Only a test may change the answer, through the
// package-private resultStatus (e.g. to "9000", paid); no main code writes it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        return answer(resultStatus);
    }

    static Map<String, String> answer(String status) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}
