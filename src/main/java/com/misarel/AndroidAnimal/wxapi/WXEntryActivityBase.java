package com.misarel.AndroidAnimal.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.utils.WXEntryHelper;
import com.misarel.android.wechat.WechatAuthProxy;
import com.misarel.hellolua.aps.ShareType;
import com.misarel.hellolua.aps.proxy.APSShareProxy;
import com.misarel.hellolua.share.WeChatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;

public class WXEntryActivityBase extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivityBase.class.getSimpleName();

    /**
     * Bound to the share app id so that handleIntent can decode SDK intents and dispatch them back
     * to this activity.
     */
    private IWXAPI mWXApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three checks must hold; any other platform or share type takes the WeChat SDK
        // branch.
        if ((MainActivityHolder.PLATFORM == PlatformType.QIHOO360 || MainActivityHolder.PLATFORM == PlatformType.QIHOO360_WS) && APSShareProxy.getInstance().getShareType() == ShareType.QIHOO.getType()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_PROGRESS);
            Intent matrixIntent = getIntent();
            // getIntent returns the activity's own intent, so the extra is added to that intent
            // before it is passed to execute.
            matrixIntent.putExtra("function_code", 533);
            try {
                // Both classes are looked up by name, so a missing class or method, or a failing
                // invoke, lands in the catch and is only logged, and finish() is not reached.
                Class<?> matrixClass = Class.forName("com.qihoo.gamecenter.sdk.matrix.Matrix");
                Class<?> callbackClass = Class.forName("com.qihoo.gamecenter.sdk.common.IDispatcherCallback");
                Method executeMethod = matrixClass.getMethod("execute", Context.class, Intent.class, callbackClass);
                executeMethod.invoke(matrixClass, this, matrixIntent, null);
                finish();
            } catch (Exception e) {
                Log.e("WXEntryActivity for 360", "invoke failed", e);
            }
        } else {
            mWXApi = WXAPIFactory.createWXAPI(this, MainActivityHolder.getWXShareAppId());
            mWXApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a later getIntent() return this newest intent rather than the one the activity was
        // created with. On the 360 path no WeChat API was created, so the SDK is not called.
        setIntent(intent);
        if (mWXApi != null) {
            mWXApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only show-message requests are handled; any other request type goes straight to
        // finish().
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            boolean isDeepLink = false;
            Uri scheme = null;
            try {
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
                WXMediaMessage wxMsg = showReq.message;
                WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

                StringBuffer msg = new StringBuffer();
                msg.append("description: ").append(wxMsg.description).append("\n")
                   .append("extInfo: ").append(obj.extInfo).append("\n")
                   .append("filePath: ").append(obj.filePath);
                Log.d(TAG, msg.toString());
                String path = obj.extInfo + "";
                isDeepLink = path.startsWith("happyanimal3://");
                if (isDeepLink) {
                    scheme = Uri.parse(path);
                }
            } catch (Exception e) {
                isDeepLink = false;
            }

            try {
                Class<?> activityClass = Class.forName("com.misarel.hellolua.MainActivity");
                Intent intent = null;
                // The deep-link intent names no component, so Android resolves it by ACTION_VIEW
                // and the URI's scheme; otherwise MainActivity is started directly.
                if (isDeepLink) {
                    intent = new Intent();
                    intent.setData(scheme);
                    intent.setAction(Intent.ACTION_VIEW);
                } else {
                    intent = new Intent(this, activityClass);
                }
                // While the game activity is alive, CLEAR_TOP removes the activities above an
                // existing instance in the task instead of stacking another instance.
                if (MainActivityHolder.ACTIVITY != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onResp(final BaseResp baseResp) {
        System.out.println("launchurl onResp = " + baseResp.transaction + ", " + baseResp.getType());
        if (MainActivityHolder.ACTIVITY != null) {
            // WeChatUtil gets the auth response first; only when it returns false is the response
            // passed to WechatAuthProxy.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                if (!WeChatUtil.INSTANCE.onAuthResp(baseResp)) {
                    WechatAuthProxy.get().onResp(baseResp);
                }
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
                    && WeChatUtil.mShareCallback != null) {
                // The share callback runs on the game's GL thread; any result other than OK or
                // user cancel passes the SDK's errCode and errStr through.
                MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                            WeChatUtil.mShareCallback.onSuccess(baseResp.transaction);
                        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            WeChatUtil.mShareCallback.onCancel();
                        } else {
                            WeChatUtil.mShareCallback.onError(baseResp.errCode, baseResp.errStr);
                        }
                    }
                });
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                String extMsg = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
                System.out.println("launchurl onResp COMMAND_LAUNCH_WX_MINIPROGRAM = " + extMsg);
                // After a mini-program launch or a subscribe-message reply, the package's own
                // launch intent is started to bring the game back to the front.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(launchIntent);
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                WeChatUtil.INSTANCE.onSubscribeMessageResponse(baseResp);
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(launchIntent);
            } else {
                System.out.println("launchurl onResp other = " + baseResp.getType());
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //直接暂存登录凭证
                WXEntryHelper.saveAuthCode(this, resp.state, resp.code);
            }

        }
        finish();
    }
}
