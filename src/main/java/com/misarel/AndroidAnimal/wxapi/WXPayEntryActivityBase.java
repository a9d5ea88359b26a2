/*
 * Receives WeChat Pay results through an IWXAPI bound to the payment app id, which decodes the
 * launch intent and every later one and calls back onResp; requests are ignored. onResp hands pay
 * outcomes to WechatPaymentDelegate.mPayCallback on the game's GL thread and then finishes the
 * activity.
 */
package com.misarel.AndroidAnimal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PaymentResult;
import com.misarel.android.wechat.WechatPaymentDelegate;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivityBase extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivityBase";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once here; onNewIntent reuses it, so onCreate must run first.
        api = WXAPIFactory.createWXAPI(this, MainActivityHolder.getWXPaymentAppId());

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Keeps getIntent() in step with the newest intent the SDK is handling.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {
        Log.i(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses with a registered callback and a live game activity are delivered.
        // Everything else just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WechatPaymentDelegate.mPayCallback != null
                && MainActivityHolder.ACTIVITY != null) {
            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The order id, trade id and consumer name are read from
                    // WechatPaymentDelegate's statics when the runnable runs, not when the
                    // response arrived; null is passed as the fourth argument to createResult.
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        PaymentResult result = PaymentResult.createResult(WechatPaymentDelegate.wxOrderId,
                                WechatPaymentDelegate.wxTradeId, WechatPaymentDelegate.wxConsumerName, null);
                        WechatPaymentDelegate.mPayCallback.onSuccess(result.asMap());
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        WechatPaymentDelegate.mPayCallback.onCancel();
                    } else {
                        // Any result other than OK or user cancel, including a failed payment,
                        // passes the SDK's code and message to onError.
                        WechatPaymentDelegate.mPayCallback.onError(resp.errCode, resp.errStr);
                    }
                }
            });
        }
        finish();
    }
}
