/*
 * Carries the details of one payment and turns them into the string map that a payment callback
 * receives. The pay-entry test expects a WeChat pay success to arrive as this map, with a null
 * receipt.
 */
package com.misarel.android.platform;

import java.util.HashMap;
import java.util.Map;

public class PaymentResult {
    private final String orderId;
    private final String tradeId;
    private final String consumerName;
    private final String receipt;

    private PaymentResult(String orderId, String tradeId, String consumerName, String receipt) {
        this.orderId = orderId;
        this.tradeId = tradeId;
        this.consumerName = consumerName;
        this.receipt = receipt;
    }

    /**
     * receipt is null for channels that have none, such as WeChat.
     */
    public static PaymentResult createResult(String orderId, String tradeId, String consumerName, String receipt) {
        return new PaymentResult(orderId, tradeId, consumerName, receipt);
    }

    /**
     * Builds a new HashMap on each call with all four keys present. HashMap allows null values, so
     * a null receipt appears as the key "receipt" mapped to null rather than as a missing key.
     */
    public Map<String, String> asMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("tradeId", tradeId);
        map.put("consumerName", consumerName);
        map.put("receipt", receipt);
        return map;
    }
}
