package com.misarel.android.wechat;

import com.misarel.android.platform.PlatformCallback;

import java.util.Map;

/**
 * The WeChat order in flight, set by the game before it sends WeChat its pay request.
 */
public class WechatPaymentDelegate {
    public static PlatformCallback<Map<String, String>> mPayCallback;
    public static String wxOrderId;
    public static String wxTradeId;
    public static String wxConsumerName;
}
