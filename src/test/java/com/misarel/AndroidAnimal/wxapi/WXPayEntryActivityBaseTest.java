/*
 * Checks that WXPayEntryActivityBase passes WeChat pay results to the callback that
 * WechatPaymentDelegate holds. It reuses the entry test's helpers to build the intent WeChat would
 * send. reset clears the running activity and the pay callback, so each test sets both itself.
 */
package com.misarel.AndroidAnimal.wxapi;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.wechat.WechatPaymentDelegate;
import com.misarel.hellolua.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.misarel.AndroidAnimal.wxapi.WXEntryActivityBaseTest.bundle;
import static com.misarel.AndroidAnimal.wxapi.WXEntryActivityBaseTest.fromWeChat;
import static com.misarel.AndroidAnimal.wxapi.WXEntryActivityBaseTest.resp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityBaseTest {
    @Before
    public void reset() {
        MainActivityHolder.ACTIVITY = null;
        WechatPaymentDelegate.mPayCallback = null;
    }

    private boolean payEntryFinishes(BaseResp resp) {
        // Builds the pay entry from WeChat's intent and reports whether it finished itself after
        // handling the response.
        return Robolectric.buildActivity(WXPayEntryActivityBase.class, fromWeChat(".wxapi.WXPayEntryActivity", bundle(resp)))
                .setup().get().isFinishing();
    }

    @Test
    public void payResultReachesWaitingPayCallback() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no pay callback set, the result is still handled and the entry still finishes.
        assertTrue(payEntryFinishes(resp(new PayResp(), 0)));

        WXEntryActivityBaseTest.Recorder<Map<String, String>> callback = new WXEntryActivityBaseTest.Recorder<Map<String, String>>();
        WechatPaymentDelegate.mPayCallback = callback;
        WechatPaymentDelegate.wxOrderId = "order-1";
        WechatPaymentDelegate.wxTradeId = "trade-1";
        WechatPaymentDelegate.wxConsumerName = "player";
        // OK yields the order map, -2 yields cancel and -1 yields an error. The SendAuth response
        // produces no call, so four responses leave three entries.
        for (BaseResp resp : new BaseResp[]{resp(new PayResp(), 0), resp(new PayResp(), -2), resp(new PayResp(), -1), resp(new SendAuth.Resp(), 0)}) {
            assertTrue(payEntryFinishes(resp));
        }
        Map<String, String> order = new HashMap<String, String>();
        order.put("orderId", "order-1");
        order.put("tradeId", "trade-1");
        order.put("consumerName", "player");
        // The expected map includes the receipt key with a null value, matching what asMap
        // produces for WeChat.
        order.put("receipt", null);
        assertEquals(Arrays.asList("success " + order, "cancel", "error -1 err -1"), callback.calls);
    }
}
