/*
 * Drives the Alipay row through its SDK and H5 paths against a local order server, checking
 * callback lines, toasts, the posted order form and the stored last-pay info. PayTask is steered
 * with setNextResultStatus and setNextFailure. The H5 page is driven through the shadow WebView's
 * clients.
 */
package com.cj.xinhai.show.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alipay.sdk.app.PayTask;
import com.cj.xinhai.show.pay.activity.AliH5LoadActivity;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.activity.WeChatH5LoadActivity;
import com.cj.xinhai.show.pay.common.PayConfig;
import com.cj.xinhai.show.pay.params.PayParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AliPayTest extends PayTestBase {

    @Test
    public void alipaySdkPaysTheServersOrder() throws Exception {
        // Sets the status the next PayTask answers with; this test pairs 9000 with success.
        PayTask.setNextResultStatus("9000");
        PayParams params = params();
        params.setAliPayType(PayConfig.aliTypeSdk);
        PayCoreActivity activity = open(params).get();

        activity.findViewById(R.id.rl_pay_ali).performClick();
        // The order fetch shows a progress dialog with this message before any answer arrives.
        assertEquals("获取订单...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        String result = awaitResult();
        // Pay type 4 is what the Alipay row reports, and the order id must be all digits.
        assertTrue(result, result.matches("PSE_SUCCESSED CTE_HTTP 4 \\d+"));
        // Alipay sends total_fee unscaled: 60 in the params is 60 on the form.
        assertEquals("60", server.getLastForm().get("total_fee"));
        // A completed pay stores its pay type in the PAY_LAST_FILE_NAME preferences.
        assertEquals(4, activity.getSharedPreferences(PayCoreActivity.PAY_LAST_FILE_NAME, Context.MODE_PRIVATE).getInt("payType", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayAnswerOtherThan9000Fails() throws Exception {
        // With no status set, the answer is something other than 9000, and the pay must fail.
        open(params()).get().findViewById(R.id.rl_pay_ali).performClick();

        String result = awaitResult();
        assertTrue(result, result.matches("PSE_FAILED CTE_HTTP 4 \\d+"));
    }

    @Test
    public void alipaySdkThatThrowsFails() throws Exception {
        // An exception thrown by the SDK must still give one PSE_FAILED result, plus an error
        // toast.
        PayTask.setNextFailure(new IllegalStateException("alipay"));
        open(params()).get().findViewById(R.id.rl_pay_ali).performClick();

        String result = awaitResult();
        assertTrue(result, result.matches("PSE_FAILED CTE_HTTP 4 \\d+"));
        assertEquals("支付异常请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachOrderFailureToastsAndFails() throws Exception {
        // Each row holds a server answer, the expected toast and the expected order id. A null
        // answer means the real server with total_fee 0. An answer with result 1 gives its oid, or
        // an empty id when it has none; the other answers give the printed id null.
        String[][] cases = {  // server answer, toast, result
                {null, "支付金额必须大于0", "null"},  // refused: total_fee 0
                {"<html>502</html>", DEFAULT_DESC, "null"},
                {"{\"code\":500,\"desc\":\"服务器忙\"}", "服务器忙", "null"},
                {"{\"code\":200}", DEFAULT_DESC, "null"},
                {"{\"code\":200,\"desc\":\"已下架\",\"data\":{\"result\":0}}", "已下架", "null"},
                {"{\"code\":200,\"data\":{\"result\":1}}", DEFAULT_DESC, ""},
                {"{\"code\":200,\"data\":{\"result\":1,\"oid\":\"A9\"}}", DEFAULT_DESC, "A9"},
        };
        assertEachOrderFailure(R.id.rl_pay_ali, 4, cases);
    }

    @Test
    public void alipayH5RecordsTheOrderAndReportsItBackOnThePayScreen() throws Exception {
        PayParams params = params();
        params.setAliPayType(PayConfig.aliTypeH5);
        ActivityController<PayCoreActivity> pay = open(params);

        pay.get().findViewById(R.id.rl_pay_ali).performClick();
        Intent h5 = shadowOf(pay.get()).getNextStartedActivity();
        String postData = h5.getStringExtra(AliH5LoadActivity.POST_DATA);
        // The H5 form carries the params as text, for example uid=1001, total_fee=60 and from=1.
        assertTrue(postData, postData.contains("uid=1001") && postData.contains("total_fee=60") && postData.contains("from=1"));

        AliH5LoadActivity page = Robolectric.buildActivity(AliH5LoadActivity.class, h5).setup().get();
        WebView web = webView(page);
        // A title of the form oid[...] hands the order id to the page; A100 is the id the pay
        // screen reports later.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "oid[A100]");
        // The page takes over the alipays link, and with no Alipay app installed it toasts and
        // closes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067"));
        assertEquals("您还没有安装支付宝哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        // Pausing and resuming the pay screen is what makes it report the order recorded by the H5
        // page.
        pay.pause().resume();
        assertEquals("PSE_SUCCESSED CTE_HTTP 4 A100", awaitResult());
    }

    @Test
    public void h5CallbackPageReportsSuccessOrFailure() {
        // Each row holds the page class, its callback URL prefix and the toast expected on
        // failure.
        Object[][] pages = {
                {AliH5LoadActivity.class, AliH5LoadActivity.FLAG_CALLBACK, "支付宝支付失败, 请检查网络!"},
                {WeChatH5LoadActivity.class, WeChatH5LoadActivity.FLAG_CALLBACK, "微信支付失败, 请检查网络!"},
        };
        for (Object[] page : pages) {
            for (boolean paid : new boolean[] {true, false}) {
                results.clear();
                PayCoreActivity.setOnPayCallback(callback);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) page[0])
                        .putExtra(PayCoreActivity.PAY_PARAMS, params()).putExtra(AliH5LoadActivity.POST_DATA, "uid=1001");
                @SuppressWarnings("unchecked")
                Activity activity = Robolectric.buildActivity((Class<Activity>) page[0], intent).setup().get();
                WebView web = webView(activity);

                // pay_result=20 counts as paid and 30 as failed, on both pages.
                shadowOf(web).getWebViewClient().onPageFinished(web, page[1] + "?pay_result=" + (paid ? "20" : "30"));

                // The result goes through PayResult, so the line carries the result prefix, the
                // success flag, consume type 2 from params() and a null order id.
                assertEquals("result " + (paid ? "PSE_SUCCESSED " : "PSE_FAILED ") + paid + " 2 null", results.get(0));
                assertEquals(View.VISIBLE, activity.findViewById(R.id.wechat_h5_header).getVisibility());
                assertTrue(activity.isFinishing());
                if (!paid) {
                    assertEquals(page[2], ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }

    /**
     * The page's WebView is the first child of R.id.webview_container.
     */
    static WebView webView(Activity page) {
        return (WebView) ((FrameLayout) page.findViewById(R.id.webview_container)).getChildAt(0);
    }
}
