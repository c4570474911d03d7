package com.cj.xinhai.show.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.activity.WXPayEntryBaseActivity;
import com.cj.xinhai.show.pay.activity.WeChatH5LoadActivity;
import com.cj.xinhai.show.pay.common.PayConfig;
import com.cj.xinhai.show.pay.params.PayParams;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import payserver.PayOrderServer;

public class WeChatPayTest extends PayTestBase {

    @Test
    public void wechatAppPaySendsThePayReqOfTheServersOrder() throws Exception {
        WXAPIFactory.lastRequest = null;
        PayParams params = params();
        params.setWeChatPayType(PayConfig.weChatTypeApp);

        open(params).get().findViewById(R.id.rl_pay_wx).performClick();
        await(() -> WXAPIFactory.lastRequest != null);

        PayReq req = (PayReq) WXAPIFactory.lastRequest;
        assertEquals(PayOrderServer.WECHAT_APP_ID, req.appId);
        assertEquals("wx" + WXPayEntryBaseActivity.getOrderId(), req.prepayId);
        assertEquals("6000", server.getLastForm().get("total_fee"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void eachOrderFailureToastsAndFails() throws Exception {
        String[][] cases = {  // server answer, toast, result
                {null, "支付金额必须大于0", "null"},  // refused: total_fee 0
                {"<html>502</html>", DEFAULT_DESC, "null"},
                {"{\"code\":403,\"desc\":\"请先登录\"}", "请先登录", "null"},
                {"{\"code\":200}", DEFAULT_DESC, "null"},
                {"{\"code\":200,\"data\":{\"result\":2}}", DEFAULT_DESC, "null"},
                {"{\"code\":200,\"data\":{\"result\":1,\"oid\":\"\"}}", DEFAULT_DESC, ""},
                {"{\"code\":200,\"data\":{\"result\":1,\"oid\":\"W8\"}}", DEFAULT_DESC, "W8"},
                {"{\"code\":200,\"data\":{\"result\":1,\"oid\":\"W9\",\"app_request_data\":{\"appid\":\"wx1\"}}}", DEFAULT_DESC, "W9"},
        };
        assertEachOrderFailure(R.id.rl_pay_wx, 3, cases);
    }

    @Test
    public void wechatAnswerIsReportedForEachErrCode() {
        WXPayEntryBaseActivity.setOrderId("W7");
        WXPayEntryBaseActivity.setPayParams(params());
        Object[][] cases = {  // errCode, toast, result
                {0, "支付成功", "PSE_SUCCESSED CTE_HTTP 3 W7"},
                {-1, "支付失败", "PSE_FAILED CTE_NULL 3 W7"},
                {-2, "支付取消", "PSE_CANCLE CTE_NULL 3 W7"},
                {-5, "支付异常 resp.errCode: -5", null},
        };
        for (Object[] answer : cases) {
            results.clear();
            PayCoreActivity.setOnPayCallback(callback);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryBaseActivity.class)
                    .putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, (int) answer[0]);

            WXPayEntryBaseActivity activity = Robolectric.buildActivity(WXPayEntryBaseActivity.class, intent).setup().get();

            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            assertEquals(answer[2], results.isEmpty() ? null : results.get(0));
            assertTrue(activity.isFinishing());
            assertNull(PayCoreActivity.getOnPayCallback());
        }
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(3, context.getSharedPreferences(PayCoreActivity.PAY_LAST_FILE_NAME, Context.MODE_PRIVATE).getInt("payType", 0));
    }

    @Test
    public void wechatH5RecordsTheOrderAndReportsItBackOnThePayScreen() throws Exception {
        PayParams params = params();
        params.setWeChatPayType(PayConfig.weChatTypeH5);
        ActivityController<PayCoreActivity> pay = open(params);

        pay.get().findViewById(R.id.rl_pay_wx).performClick();
        Intent h5 = shadowOf(pay.get()).getNextStartedActivity();
        String postData = h5.getStringExtra(WeChatH5LoadActivity.POST_DATA);
        assertTrue(postData, postData.contains("total_fee=6000") && postData.contains("from=1"));

        WeChatH5LoadActivity page = Robolectric.buildActivity(WeChatH5LoadActivity.class, h5).setup().get();
        WebView web = AliPayTest.webView(page);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "oid[W200]");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx200"));
        assertEquals("您还没有安装微信哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        pay.pause().resume();
        assertEquals("PSE_SUCCESSED CTE_HTTP 3 W200", awaitResult());
    }
}
