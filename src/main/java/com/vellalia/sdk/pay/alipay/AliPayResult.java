/*
 * Wraps the map that Alipay's payV2 returns. The constructor reads its resultStatus, result and
 * memo entries once, then getters and toString expose them.
 */
package com.vellalia.sdk.pay.alipay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回的结果：resultStatus、result、memo
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key missing from rawResult leaves its field null; a null rawResult throws
     * NullPointerException.
     */
    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
