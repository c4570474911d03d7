/*
 * Starts an Alipay H5 payment by passing the encoded order form to AliH5LoadActivity, and later
 * reports the payment once an order id has arrived through setOrderId. The paying flag and the
 * static order id together gate checkOrder, and both are reset after reporting.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cj.lib.app.http.AsyncHttpHelper;
import com.cj.lib.app.http.request.RequestParams;
import com.cj.xinhai.show.pay.activity.AliH5LoadActivity;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.common.PayActivityStack;
import com.cj.xinhai.show.pay.common.PayConfig;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;

/**
 * 支付宝h5
 */
public class AliH5PayHandler extends PayHandler {

    public AliH5PayHandler(Activity activity) {
        super(activity);
    }

    /**
     * Adds device, session, version and package fields to the common form. session_id and channel
     * are put again, with session_id now taken from PayConfig rather than from the pay parameters.
     */
    @Override
    public RequestParams buildRequest(PayParams payParams) {
        RequestParams request = super.buildRequest(payParams);
        request.put("imei", PayConfig.getImei());
        request.put("imsi", PayConfig.getImsi());
        request.put("channel", PayConfig.getChannel());
        request.put("session_id", PayConfig.getSessionId());
        request.put("version_code", PayConfig.versionCode);
        request.put("from", "1");
        request.put("name_type", "" + PayConfig.nameType);
        request.put("package", PayConfig.packageName);
        return request;
    }

    @Override
    public void pay(PayParams payParams) {
        // A second call while a payment is in progress is ignored.
        if (paying) {
            return;
        }
        paying = true;
        this.payParams = payParams;
        // 请求参数
        RequestParams request = buildRequest(payParams);
        Bundle bundle = new Bundle();
        // The form is flattened into a post-data string so the load activity can POST it.
        bundle.putString(AliH5LoadActivity.POST_DATA, AsyncHttpHelper.buildPostData(request));
        bundle.putSerializable(PayCoreActivity.PAY_PARAMS, this.payParams);
        Intent intent = new Intent(activity, AliH5LoadActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Static, so a value set from the page is visible to whichever handler instance calls
     * checkOrder.
     */
    private static String h5OrderId;

    public static void setOrderId(String orderId) {
        h5OrderId = orderId;
    }

    public void checkOrder() {
        // Nothing happens until pay has run and an order id has been set.
        if (!paying || h5OrderId == null) {
            return;
        }
        Log.e("***", "tryToCheckOrder 支付宝h5查询中...mOrderId: " + h5OrderId);
        if (PayCoreActivity.getOnPayCallback() != null) {
            // Success is reported directly, with check type CTE_HTTP, pay type 4 and the stored
            // order id.
            PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED,
                    CheckType.CheckTypeEnum.CTE_HTTP, 4, h5OrderId);
        }
        // Resetting both fields lets the next pay call proceed and keeps the same id from being
        // reported twice.
        h5OrderId = null;
        paying = false;
        PayCoreActivity.setOnPayCallback(null);
        PayActivityStack.getInstance().finishAll();
    }

}
