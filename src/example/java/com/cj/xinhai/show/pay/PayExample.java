/*
 * Runs the pay screen once under Robolectric, as a host app would. It points app.url at a server,
 * fills PayConfig and a PayParams from -D system properties with fixed defaults, and registers a
 * callback that collects every result into a list. It then builds PayCoreActivity and prints the
 * detail text and which pay rows are visible. When -Dpay.click is set, it clicks one view and
 * drives the main looper until a result or a WeChat request appears. Finally it prints the first
 * result, any WeChat prepay id, any activity started and the latest toast.
 */
package com.cj.xinhai.show.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.callback.PayResult;
import com.cj.xinhai.show.pay.check.PayCheckCallback;
import com.cj.xinhai.show.pay.common.PayConfig;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import payserver.PayOrderServer;

/**
 * The example host, run under Robolectric: registers a callback that prints each result, starts
 * PayCoreActivity with PayParams from -D properties, prints the screen and, given -Dpay.click=
 * ali|wechat|qq|service|back, clicks that view and prints what comes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() throws Exception {
        // A -Dapp.url given on the command line is kept; otherwise a PayOrderServer created with 0
        // is started and its URL is used, so the run needs no outside server.
        if (System.getProperty("app.url") == null) {
            System.setProperty("app.url", new PayOrderServer(0).getUrl());
        }
        System.out.println("pay server: " + System.getProperty("app.url"));
        // Each PayConfig value takes its -D property or, when that property is absent, the fixed
        // default beside it.
        PayConfig.setChannel(System.getProperty("pay.channel", "test001"));
        PayConfig.setUserId(System.getProperty("pay.uid", "1001"));
        PayConfig.setImei(System.getProperty("pay.imei", "860000000000009"), "");
        PayConfig.packageName = "com.example.host";

        final List<String> results = new ArrayList<>();
        // Both callback paths append one line to results, so the wait below ends on whichever path
        // reports first.
        PayCoreActivity.setOnPayCallback(new PayCheckCallback() {
            @Override
            public PayResult getPayResult() {
                return (status, success, consumeType, orderId) ->
                        results.add("PayResult " + status + " success=" + success + " consumeType=" + consumeType);
            }

            @Override
            public void onPayResult(PayStatusType.PayStatusEnum status, CheckType.CheckTypeEnum checkType, int payType, String orderId) {
                results.add("PayCallback " + status + " " + checkType + " payType=" + payType + " orderId=" + orderId);
            }
        });

        PayParams params = new PayParams();
        // Integer.getInteger yields the default when the property is absent or is not a decimal
        // int; for example, no -Dpay.fee leaves the fee at 30.
        params.setUid(Integer.getInteger("pay.uid", 1001));
        params.setTotoalFee(Integer.getInteger("pay.fee", 30));
        params.setPayMoney(Integer.getInteger("pay.money", 30));
        params.setConsumeType(Integer.getInteger("pay.consumeType", 2));
        params.setAliPaySwitch(Integer.getInteger("pay.aliSwitch", 1));
        params.setWeChatPaySwitch(Integer.getInteger("pay.weChatSwitch", 1));
        params.setSwitch2On(Boolean.parseBoolean(System.getProperty("pay.switch2On", "true")));
        params.setAliPayType(Integer.getInteger("pay.aliPayType", PayConfig.aliTypeSdk));
        params.setWeChatPayType(Integer.getInteger("pay.weChatPayType", PayConfig.weChatTypeApp));
        params.setOrder_titile(System.getProperty("pay.title", "钻石月vip"));
        params.setOrder_detail(System.getProperty("pay.detail", "<b>钻石月vip</b> 30元"));
        params.setQQ(System.getProperty("pay.qq", "800012345"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCoreActivity.class)
                .putExtra(PayCoreActivity.PAY_PARAMS, params);
        // setup() takes the activity through create, start and resume, so the views read below are
        // already filled from the params.
        PayCoreActivity activity = Robolectric.buildActivity(PayCoreActivity.class, intent).setup().get();
        System.out.println("order detail: " + ((TextView) activity.findViewById(R.id.pay_detail)).getText());
        // rows and names are parallel: names[i] is the -Dpay.click value that selects rows[i].
        int[] rows = {R.id.rl_pay_ali, R.id.rl_pay_wx, R.id.rl_pay_qq, R.id.tv5};
        String[] names = {"ali", "wechat", "qq", "service"};
        for (int i = 0; i < rows.length; i++) {
            System.out.println("row " + names[i] + ": " + (activity.findViewById(rows[i]).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }

        String click = System.getProperty("pay.click");
        if (click == null) {
            return;
        }
        // back selects the header back button; any other value is looked up in names, so wechat is
        // index 1 and clicks R.id.rl_pay_wx.
        int clicked = click.equals("back") ? R.id.header_img_btn_back : rows[java.util.Arrays.asList(names).indexOf(click)];
        activity.findViewById(clicked).performClick();
        // Waits at most 10 s while running main-looper tasks, because a WeChat pay may end in a
        // request sent to WXAPIFactory rather than a callback result.
        PayTestBase.await(() -> !results.isEmpty() || WXAPIFactory.lastRequest != null);
        System.out.println(results.isEmpty() ? "no result" : results.get(0));
        if (WXAPIFactory.lastRequest != null) {
            System.out.println("PayReq sent to WeChat: prepayid=" + ((PayReq) WXAPIFactory.lastRequest).prepayId);
        }
        // An H5 pay opens its web page through an Intent, which the shadow records here instead of
        // launching.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
