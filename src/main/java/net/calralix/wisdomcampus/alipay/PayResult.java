/*
 * Wraps the raw result map of a payment call, copying its resultStatus and result entries. A null
 * map leaves both fields null.
 */
package net.calralix.wisdomcampus.alipay;

import java.util.Map;

/**
 * 支付宝支付结果，取自 PayTask 返回的 Map。resultStatus 为 "9000" 时支付成功。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
