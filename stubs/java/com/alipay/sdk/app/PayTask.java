// Stand-in for the Alipay SDK (com.alipay.sdk): no Alipay here, so every payment answers
// resultStatus "6001" (cancelled, unpaid). Only a test's own setTestResult can give another answer,
// such as "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String testResultStatus;
    private static String testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the answer of every payment from now on; a null status goes back to unpaid. */
    public static synchronized void setTestResult(String resultStatus, String result) {
        testResultStatus = resultStatus;
        testResult = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            if (testResultStatus != null) {
                answer.put("resultStatus", testResultStatus);
                answer.put("result", testResult == null ? "" : testResult);
                answer.put("memo", "");
                return answer;
            }
        }
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "用户取消");
        return answer;
    }
}
