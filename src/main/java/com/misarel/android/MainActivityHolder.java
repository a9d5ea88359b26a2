package com.misarel.android;

import com.misarel.android.platform.PlatformType;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the running game activity and this build's platform and WeChat app ids.
 */
public class MainActivityHolder {
    private static final String WX_SHARE_APP_ID = "wx0000000000000001";
    private static final String WX_PAYMENT_APP_ID = "wx0000000000000002";

    // The running game activity, or null while the game is not running.
    public static Cocos2dxActivity ACTIVITY = null;
    public static PlatformType PLATFORM = PlatformType.OFFICIAL;

    public static String getWXShareAppId() {
        return WX_SHARE_APP_ID;
    }

    public static String getWXPaymentAppId() {
        return WX_PAYMENT_APP_ID;
    }
}
