package com.gartatia.chain.model;

import java.util.Map;

/**
 * 支付宝支付结果: the pay result map; resultStatus "9000" means paid.
 */
public class AlipayResult {

    private Map<String, String> rawResult;

    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Call before getResultStatus. Until then, or when the map is null, the status stays null.
     */
    public void parse() {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
