/*
 * Drives WXEntryActivityBase under Robolectric with bundles shaped like WeChat's, and checks where
 * each request or response ends up. Show-message requests lead to a deep link or to the game. Auth
 * responses go to the waiting WeChatUtil or WechatAuthProxy callback, or to SharedPreferences when
 * no game runs. Share and subscribe responses reach their callbacks, and on 360 platforms the
 * intent goes to the 360 SDK. The static helpers fromWeChat, bundle and resp are also used by the
 * pay-entry test.
 */
package com.misarel.AndroidAnimal.wxapi;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformCallback;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.wechat.WechatAuthProxy;
import com.misarel.hellolua.MainActivity;
import com.misarel.hellolua.share.WeChatUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityBaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records the game's callback calls, one line each.
     */
    static class Recorder<T> implements PlatformCallback<T> {
        /**
         * Entries are kept in call order, so comparing whole lists checks both what was delivered
         * and that nothing extra arrived.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSuccess(T result) {
            calls.add("success " + result);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onError(int code, String message) {
            calls.add("error " + code + " " + message);
        }
    }

    /**
     * Sends the bundle to the entry as WeChat does and returns the intent that it starts, with the
     * token that WeChat adds.
     */
    static Intent fromWeChat(String entry, Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entry;
        args.bundle = bundle;
        // MMessageActV2.send builds the intent the SDK expects. Robolectric records that intent
        // instead of launching it.
        MMessageActV2.send(app, args);
        // getNextStartedActivity removes the intent from Robolectric's queue, so later assertions
        // see only the intents that the entry itself starts.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    static Bundle bundle(BaseResp resp) {
        Bundle bundle = new Bundle();
        // Serializes the response the way the SDK does, so the entry reads it back as a response
        // of the same type.
        resp.toBundle(bundle);
        return bundle;
    }

    /**
     * Fills the fields that delivery reads. errCode selects success, cancel or error. errStr
     * becomes the error text, giving "error -1 err -1". The transaction "tx" is what a successful
     * share reports, giving "success tx".
     */
    static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        resp.errStr = "err " + errCode;
        resp.transaction = "tx";
        return resp;
    }

    private WXEntryActivityBase entry(Bundle bundle) {
        // setup runs the entry through its lifecycle with the intent WeChat would send; callers
        // then check isFinishing or the intents it started.
        return Robolectric.buildActivity(WXEntryActivityBase.class, fromWeChat(".wxapi.WXEntryActivity", bundle)).setup().get();
    }

    /**
     * Requests take the same intent path as responses; only the bundle differs.
     */
    private WXEntryActivityBase request(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return entry(bundle);
    }

    private ShowMessageFromWX.Req showMessage(WXMediaMessage.IMediaObject object) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(object);
        return req;
    }

    @Before
    public void reset() {
        // Every test writes these static fields, so each test starts with no game running, the
        // official platform and no waiting callbacks.
        MainActivityHolder.ACTIVITY = null;
        MainActivityHolder.PLATFORM = PlatformType.OFFICIAL;
        WeChatUtil.mShareCallback = WeChatUtil.mAuthCallback = WeChatUtil.mSubscribeCallback = null;
        WechatAuthProxy.get().mAuthCallback = null;
    }

    @Test
    public void showMessageOpensDeepLinkOrGameAndOtherRequestsOnlyFinish() {
        String link = "happyanimal3://level/3";
        // With no MainActivity registered, the entry finishes and opens the link with a plain
        // ACTION_VIEW intent that lacks FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(request(showMessage(new WXAppExtendObject(link, (String) null))).isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Once the game is running, the same link is started with FLAG_ACTIVITY_CLEAR_TOP.
        Robolectric.buildActivity(MainActivity.class).setup();
        request(showMessage(new WXAppExtendObject(link, (String) null)));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A show-message request without an app-extend object just brings MainActivity forward.
        assertTrue(request(showMessage(new WXTextObject("hello"))).isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // LaunchFromWX only finishes the entry; no activity is started.
        assertTrue(request(new LaunchFromWX.Req()).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = resp(new SendAuth.Resp(), errCode);
        // The code includes the errCode, so assertions show which response reached which callback,
        // for example "code-0".
        resp.code = "code-" + errCode;
        resp.state = "state";
        return resp;
    }

    @Test
    public void authResponseReachesWaitingLoginWhileGameRuns() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Recorder<String> game = new Recorder<String>();
        Recorder<String> platform = new Recorder<String>();
        WeChatUtil.mAuthCallback = game;
        WechatAuthProxy.get().mAuthCallback = platform;
        // Both the game and the platform login are waiting. The OK response goes to WeChatUtil's
        // callback, which is then cleared.
        assertTrue(entry(bundle(auth(0))).isFinishing());
        // With WeChatUtil's callback cleared, the cancel falls through to WechatAuthProxy, which
        // clears its own callback as well.
        entry(bundle(auth(-2)));
        // The platform callback is set again because onResp cleared it, so the -1 response reaches
        // it as "error -1 err -1".
        WechatAuthProxy.get().mAuthCallback = platform;
        entry(bundle(auth(-1)));
        assertEquals(Arrays.asList("success code-0"), game.calls);
        assertEquals(Arrays.asList("cancel", "error -1 err -1"), platform.calls);
    }

    @Test
    public void authResponseWithoutGameKeepsOnlyOkCode() {
        // Without a running game, a failed auth stores nothing in wx_entry_auth.
        entry(bundle(auth(-1)));
        assertTrue(app.getSharedPreferences("wx_entry_auth", 0).getAll().isEmpty());
        // An OK auth is saved under the state and code keys that WXEntryHelper uses.
        assertTrue(entry(bundle(auth(0))).isFinishing());
        assertEquals("code-0", app.getSharedPreferences("wx_entry_auth", 0).getString("code", null));
        assertEquals("state", app.getSharedPreferences("wx_entry_auth", 0).getString("state", null));
    }

    @Test
    public void shareResponseReachesShareCallback() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Recorder<String> share = new Recorder<String>();
        WeChatUtil.mShareCallback = share;
        // Error codes 0, -2 and -3 become success with the transaction, cancel, and error with the
        // SDK's code and text.
        for (int errCode : new int[]{0, -2, -3}) {
            assertTrue(entry(bundle(resp(new SendMessageToWX.Resp(), errCode))).isFinishing());
        }
        assertEquals(Arrays.asList("success tx", "cancel", "error -3 err -3"), share.calls);
    }

    @Test
    public void miniProgramAndSubscribeResponsesBringGameBack() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Recorder<String> subscribe = new Recorder<String>();
        WeChatUtil.mSubscribeCallback = subscribe;
        // WeChat hands a subscribe-message response back as a show-message request that the SDK
        // turns into a SubscribeMessage.Resp.
        ShowMessageFromWX.Req subscribeResp = showMessage(new WXTextObject(""));
        subscribeResp.message.messageExt = "wx://resp?wx_internal_resptype=subscribemessage&ret=0&action=confirm";
        // A mini-program response restarts MainActivity even though no callback waits for it.
        assertTrue(entry(bundle(resp(new WXLaunchMiniProgram.Resp(), 0))).isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(request(subscribeResp).isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The subscribe callback receives the action taken from messageExt, "confirm".
        assertEquals(Arrays.asList("success confirm"), subscribe.calls);
    }

    @Test
    public void qihooPlatformHandsIntentTo360Sdk() {
        // On the 360 platform, the entry sets function_code 533 on its own intent and hands it to
        // the Matrix class it finds by reflection; the stub logs that code.
        MainActivityHolder.PLATFORM = PlatformType.QIHOO360;
        WXEntryActivityBase entry = entry(bundle(auth(0)));
        assertTrue(entry.isFinishing());
        assertEquals(533, entry.getIntent().getIntExtra("function_code", 0));
        assertEquals("execute function_code=533", ShadowLog.getLogsForTag("Matrix").get(0).msg);
    }
}
