/*
 * Sends the total fee in units of 0.01 for the handlers built on it, and keeps a static WeChat app
 * id that can be read through getWechatAppId.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;

import com.cj.lib.app.http.request.RequestParams;
import com.cj.xinhai.show.pay.params.PayParams;

/**
 * 所有总金额需除成0.01
 */
public abstract class ScaledFeePayHandler extends PayHandler {

    protected static String wechatAppId;
    private int feeMultiplier = 100;

    public ScaledFeePayHandler(Activity activity) {
        super(activity);
    }

    public static String getWechatAppId() {
        return wechatAppId;
    }

    @Override
    public RequestParams buildRequest(PayParams payParams) {
        RequestParams request = super.buildRequest(payParams);
        // Replaces the common total_fee, so a total fee of 6 is sent scaled by 100 as 600.
        request.put("total_fee", payParams.getTotoalFee() * feeMultiplier + "");
        return request;
    }

}
