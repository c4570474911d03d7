/*
 * Gives each test a fresh order server on app.url and one callback that turns every outcome into a
 * line in results, then finishes the pay activities and stops the servers afterwards. Tests open
 * the screen with open(params()), click a view and call awaitResult, which spins the main looper
 * until the first line appears. answerEveryOrderWith points app.url at a server that returns one
 * fixed body, and assertEachOrderFailure runs a table of such answers against one row.
 */
package com.cj.xinhai.show.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.callback.PayResult;
import com.cj.xinhai.show.pay.check.PayCheckCallback;
import com.cj.xinhai.show.pay.common.PayActivityStack;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import payserver.PayOrderServer;

/** The host's part: the pay server stand-in at app.url, a PayCheckCallback that records each result. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {

    /**
     * The toast expected when an order answer brings no usable desc of its own.
     */
    protected static final String DEFAULT_DESC = "订单获取失败，请重试";

    protected PayOrderServer server;
    private HttpServer cannedServer;
    /**
     * Lines in arrival order; tests read the first and clear the list between cases.
     */
    protected final List<String> results = new ArrayList<>();
    /**
     * PayResult calls produce "result status success consumeType orderId", and PayCallback calls
     * produce "status checkType payType orderId", for example PSE_NULL CTE_NULL 0 null.
     */
    protected final PayCheckCallback callback = new PayCheckCallback() {
        @Override
        public PayResult getPayResult() {
            return (status, success, consumeType, orderId) ->
                    results.add("result " + status + " " + success + " " + consumeType + " " + orderId);
        }

        @Override
        public void onPayResult(PayStatusType.PayStatusEnum status, CheckType.CheckTypeEnum checkType, int payType, String orderId) {
            results.add(status + " " + checkType + " " + payType + " " + orderId);
        }
    };

    @Before
    public void startHost() throws IOException {
        // The URL is read back from this test's own server, so app.url always matches it.
        server = new PayOrderServer(0);
        System.setProperty("app.url", server.getUrl());
        PayCoreActivity.setOnPayCallback(callback);
    }

    @After
    public void stopHost() {
        // Closing the pay activities first keeps the screens of one test out of the next.
        PayActivityStack.getInstance().finishAll();
        server.stop();
        if (cannedServer != null) {
            cannedServer.stop(0);
        }
    }

    /** Points app.url at a server that answers every request with this body. */
    protected void answerEveryOrderWith(String body) throws IOException {
        // Only one canned server runs at a time, so an earlier one is stopped here.
        if (cannedServer != null) {
            cannedServer.stop(0);
        }
        // Port 0 on the loopback address takes a free local port, and the port read back below is
        // the one chosen.
        cannedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cannedServer.createContext("/", exchange -> {
            // The length sent is the count of UTF-8 bytes rather than characters, since answers
            // may hold Chinese text.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        cannedServer.start();
        // Later order requests go to this server; the PayOrderServer keeps running until stopHost.
        System.setProperty("app.url", "http://127.0.0.1:" + cannedServer.getAddress().getPort());
    }

    /**
     * Clicks the row for each case {server answer (null: the pay server, with total_fee 0), toast,
     * order id} and expects the toast and (PSE_FAILED, CTE_NULL, payType, order id).
     */
    protected void assertEachOrderFailure(int row, int payType, String[][] cases) throws Exception {
        for (String[] order : cases) {
            PayParams params = params();
            // A null answer keeps the real order server and uses total_fee 0 instead.
            if (order[0] == null) {
                params.setTotoalFee(0);
            } else {
                answerEveryOrderWith(order[0]);
            }
            results.clear();
            // Clearing results and setting the callback again makes each case read its own first
            // line.
            PayCoreActivity.setOnPayCallback(callback);
            open(params).get().findViewById(row).performClick();

            // The case's answer is the assertion message, so a failure names its case.
            assertEquals(order[0], "PSE_FAILED CTE_NULL " + payType + " " + order[2], awaitResult());
            assertEquals(order[0], order[1], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Leaves payType, the Alipay and WeChat pay types, QQ and switch2On at zero, null or false, so
     * tests that need them set them.
     */
    protected static PayParams params() {
        PayParams params = new PayParams();
        params.setUid(1001);
        params.setPayMoney(60);
        params.setTotoalFee(60);
        params.setConsumeType(2);
        params.setOrder_titile("钻石月vip");
        params.setOrder_detail("<b>钻石月vip</b> 60元");
        params.setAliPaySwitch(1);
        params.setWeChatPaySwitch(1);
        return params;
    }

    protected static ActivityController<PayCoreActivity> open(PayParams params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCoreActivity.class)
                .putExtra(PayCoreActivity.PAY_PARAMS, params);
        return Robolectric.buildActivity(PayCoreActivity.class, intent).setup();
    }

    /** Runs the main looper until done, or for 10 s at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after about 10 s when done never holds, without an error; awaitResult then
        // returns null.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Runs the tasks posted to the main looper, and the 10 ms sleep gives background work
            // such as HTTP calls time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The host's first result, once it has one. */
    protected String awaitResult() throws InterruptedException {
        await(() -> !results.isEmpty());
        return results.isEmpty() ? null : results.get(0);
    }
}
