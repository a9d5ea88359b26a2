package com.misarel.hellolua.share;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * The game's WeChat share, login and subscription callbacks, set before each request.
 */
public class WeChatUtil {
    public static final WeChatUtil INSTANCE = new WeChatUtil();

    public static PlatformCallback<String> mShareCallback;
    public static PlatformCallback<String> mAuthCallback;
    public static PlatformCallback<String> mSubscribeCallback;

    /**
     * Returns false when no login of WeChatUtil's is waiting; otherwise delivers the code once.
     */
    public boolean onAuthResp(BaseResp baseResp) {
        PlatformCallback<String> callback = mAuthCallback;
        if (callback == null) {
            return false;
        }
        mAuthCallback = null;
        deliver(callback, baseResp, ((SendAuth.Resp) baseResp).code);
        return true;
    }

    public void onSubscribeMessageResponse(BaseResp baseResp) {
        if (mSubscribeCallback != null) {
            deliver(mSubscribeCallback, baseResp, ((SubscribeMessage.Resp) baseResp).action);
        }
    }

    /**
     * On the GL thread: errCode 0 gives result to onSuccess, -2 calls onCancel, anything else
     * onError with the SDK's code and text.
     */
    public static void deliver(final PlatformCallback<String> callback, final BaseResp baseResp, final String result) {
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onSuccess(result);
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    callback.onCancel();
                } else {
                    callback.onError(baseResp.errCode, baseResp.errStr);
                }
            }
        });
    }
}
