/*
 * Tests the shared pieces under the pay rows. Event and statistics logging are read back through
 * ShadowLog. PayHttp must post the common device and app fields to the order server. Each
 * handler's buildRequest must fill network_state, total_fee, from and imei, with network states
 * set through the shadow ConnectivityManager.
 */
package com.cj.xinhai.show.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cj.lib.app.http.request.RequestParams;
import com.cj.xinhai.show.pay.common.PayConfig;
import com.cj.xinhai.show.pay.common.PayHttp;
import com.cj.xinhai.show.pay.common.PayStatistics;
import com.cj.xinhai.show.pay.common.PayStats;
import com.cj.xinhai.show.pay.handler.AliH5PayHandler;
import com.cj.xinhai.show.pay.handler.AliPaySdkHandler;
import com.cj.xinhai.show.pay.handler.WeChatAppPay;
import com.cj.xinhai.show.pay.handler.WeChatH5Pay;
import com.cj.xinhai.show.pay.params.PayParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import payserver.PayOrderServer;

public class PayCommonTest extends PayTestBase {

    @Test
    public void payEventsCarryTheirNamesAndStatisticsTheStartOfTheSuccessfulPay() {
        PayParams params = params();
        // payType 3 is expected to show up in the event under the WeChat pay name.
        params.setPayType(3);
        PayStats.logPayEvent(RuntimeEnvironment.getApplication(), "u_pay_wechat", params, "s_支付成功");
        PayStatistics.onPayStart("weChat", 2, 60, "微信支付");
        PayStatistics.onPaySuccess();

        String event = lastLog("MobclickAgent");
        // Besides the event name, the event must carry the order title as consumeType, 60 as money
        // and the given payState.
        assertTrue(event, event.startsWith("onEvent u_pay_wechat") && event.contains("payType=微信支付")
                && event.contains("consumeType=钻石月vip") && event.contains("money=60") && event.contains("payState=s_支付成功"));
        assertEquals("onPaySuccess weChat 微信支付, consumeType: 2, money: 60", lastLog("PayStatistics"));
    }

    @Test
    public void payHttpPostsTheCommonParamsToThePayServer() throws Exception {
        // These settings must reach the posted form as imei and package, next to channel and
        // from=1.
        PayConfig.setImei("860000000000009", "");
        PayConfig.packageName = "com.host.app";
        RequestParams request = new RequestParams();
        request.put("uid", "1001");
        request.put("total_fee", "6");

        // The reply handler gets a success flag and the raw body, and appends both to results so
        // that awaitResult can wait for them.
        PayHttp.postText(PayOrderServer.ALIPAY_PATH, request, (success, text) -> results.add(success + " " + text));

        assertTrue(awaitResult().startsWith("true {\"code\":200"));
        assertEquals("860000000000009", server.getLastForm().get("imei"));
        assertEquals(PayConfig.getChannel(), server.getLastForm().get("channel"));
        assertEquals("1", server.getLastForm().get("from"));
        assertEquals("com.host.app", server.getLastForm().get("package"));
    }

    @Test
    public void orderRequestCarriesNetworkStateScaledFeeAndDeviceFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row holds a connection type, a mobile subtype and the expected network_state; for
        // example, LTE gives 4 and an unknown subtype gives -1.
        int[][] networks = {  // type, subtype, network_state
                {ConnectivityManager.TYPE_WIFI, 0, 1},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, 3},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 4},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, -1},
        };
        PayParams params = params();
        for (int[] network : networks) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, network[0], network[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(network[2] + "", new AliPaySdkHandler(activity).buildRequest(params).get("network_state"));
        }
        // No active network also gives -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("-1", new AliPaySdkHandler(activity).buildRequest(params).get("network_state"));

        // Alipay sends the fee as given (60), while both WeChat handlers multiply it by 100
        // (6000).
        assertEquals("60", new AliPaySdkHandler(activity).buildRequest(params).get("total_fee"));
        assertEquals("6000", new WeChatAppPay(activity).buildRequest(params).get("total_fee"));
        RequestParams wechatH5 = new WeChatH5Pay(activity).buildRequest(params);
        assertEquals("6000", wechatH5.get("total_fee"));
        assertEquals("1", wechatH5.get("from"));
        assertTrue(new AliH5PayHandler(activity).buildRequest(params).containsKey("imei"));
    }

    /**
     * Returns the newest message logged under tag; the tag needs at least one entry, or get
     * throws.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }
}
