package com.misarel.android.wechat;

import com.misarel.android.platform.PlatformCallback;
import com.misarel.hellolua.share.WeChatUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * The platform login's side of WeChat auth.
 */
public class WechatAuthProxy {
    private static final WechatAuthProxy INSTANCE = new WechatAuthProxy();

    // Set by the platform login before it asks WeChat; cleared when the response is delivered.
    public PlatformCallback<String> mAuthCallback;

    public static WechatAuthProxy get() {
        return INSTANCE;
    }

    public void onResp(BaseResp baseResp) {
        PlatformCallback<String> callback = mAuthCallback;
        if (callback != null) {
            mAuthCallback = null;
            WeChatUtil.deliver(callback, baseResp, ((SendAuth.Resp) baseResp).code);
        }
    }
}
