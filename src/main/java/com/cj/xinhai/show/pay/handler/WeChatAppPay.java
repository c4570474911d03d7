/*
 * Runs WeChat in-app payment. pay blocks re-entry with the paying flag, posts the order request,
 * then checks the JSON reply step by step. On success it saves the prepay fields and hands a
 * PayReq to the WeChat SDK. Every failed check goes through showOrderError, which reports failure
 * to the callback held by PayCoreActivity and closes the pay activities. Before sending,
 * launchWxPay stores the order id and params on WXPayEntryBaseActivity.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cj.lib.app.http.request.ResponseCallback;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.activity.WXPayEntryBaseActivity;
import com.cj.xinhai.show.pay.common.PayActivityStack;
import com.cj.xinhai.show.pay.common.PayHttp;
import com.cj.xinhai.show.pay.common.PayStatistics;
import com.cj.xinhai.show.pay.common.PayStats;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatAppPay extends ScaledFeePayHandler {
    /**
     * Kept so the asynchronous callback can still build stats and error reports after pay has
     * returned.
     */
    private PayParams appPayParams;

    private IWXAPI wxApi;

    /**
     * These are filled from app_request_data in the server reply and copied unchanged into the
     * PayReq by buildPayReq.
     */
    private String prepayId;
    private String partnerId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public WeChatAppPay(Activity activity) {
        super(activity);
    }

    @Override
    public void pay(PayParams payParams) {
        // A second call while a request is in flight is ignored; the response callback clears the
        // flag.
        if(paying) return;
        paying = true;

        this.appPayParams = payParams;

        requestOrder();
    }

    private void requestOrder() {
        showProgress("获取订单...");
        // buildRequest is inherited; PayHttp adds the common device and app fields to its result
        // before posting.
        PayHttp.postJson("/app/pay/weixin/user_pay.php", buildRequest(appPayParams),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, JSONObject response) {
                        dismissProgress();
                        // paying is reset on every reply, before any result check, so a new pay
                        // call can start once the server has answered.
                        paying = false;
                        Log.e("***", "微信向服务器请求的状态 httpSuccessed：" + success);
                        Log.e("***", "微信向服务器请求的结果 obj：" + response.toString());
                        // The server's desc text becomes the error message for every failed check
                        // below; when it is missing or empty, a fixed retry message is used
                        // instead.
                        String desc = response.optString("desc");
                        if (TextUtils.isEmpty(desc)) {
                            desc = "订单获取失败，请重试";
                        }
                        if (!success) {
                            showOrderError(desc);
                            return;
                        } else {
                            int code = response.optInt("code");
                            // A reply goes on to WeChat only if all of these hold: the HTTP call
                            // succeeded, code is 200, data exists, result is 1, oid is non-empty,
                            // app_request_data exists and prepayid is non-empty. Failing any of
                            // them ends in showOrderError.
                            if (code != 200) {
                                showOrderError(desc);
                                return;
                            } else {
                                JSONObject body = response.optJSONObject("data");
                                if (body == null) {
                                    showOrderError(desc);
                                    return;
                                } else {
                                    int result = body.optInt("result");
                                    if (result != 1) {
                                        showOrderError(desc);
                                        return;
                                    } else {
                                        // orderId is stored before the later checks, so a failure
                                        // after this point reports this id to the callback.
                                        orderId = body.optString("oid");
                                        if (TextUtils.isEmpty(orderId)) {
                                            showOrderError(desc);
                                            return;
                                        } else {
                                            JSONObject appRequestData = body.optJSONObject("app_request_data");
                                            if (appRequestData == null) {
                                                showOrderError(desc);
                                            } else {
                                                PayStats.logPayEvent(activity, "u_pay_wechat", appPayParams, "s_获取服务器订单成功");

                                                wechatAppId = appRequestData.optString("appid");
                                                prepayId = appRequestData.optString("prepayid");
                                                partnerId = appRequestData.optString("partnerid");
                                                packageValue = appRequestData.optString("package");
                                                nonceStr = appRequestData.optString("noncestr");
                                                timeStamp = appRequestData.optString("timestamp");
                                                sign = appRequestData.optString("sign");

                                                // An empty appid from the server is replaced by a
                                                // fixed placeholder value.
                                                if (TextUtils.isEmpty(wechatAppId)) {
                                                    wechatAppId = "YOUR_WECHAT_APP_ID";
                                                    Log.e("***", "wechatappid = Constants.WECHAT_APP_ID_DEFAULT");
                                                }
                                                if (TextUtils.isEmpty(prepayId))
                                                    showOrderError(desc);
                                                else
                                                    launchWxPay();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    private void showOrderError(String errStr) {
        Toast.makeText(activity, errStr, Toast.LENGTH_SHORT).show();
        PayStats.logPayEvent(activity, "u_pay_wechat", appPayParams, "s_获取服务器订单失败");
        // The callback gets PSE_FAILED with CTE_NULL, the value 3 and the current orderId. It is
        // then cleared so this order reports at most once, and finishAll closes the stacked pay
        // activities.
        if (PayCoreActivity.getOnPayCallback() != null)
            PayCoreActivity.getOnPayCallback().onPayResult(
                    PayStatusType.PayStatusEnum.PSE_FAILED, CheckType.CheckTypeEnum.CTE_NULL,
                    3, orderId);
        PayCoreActivity.setOnPayCallback(null);
        PayActivityStack.getInstance().finishAll();
    }

    private void launchWxPay() {
        // These statics are set before the request is sent, so WXPayEntryBaseActivity holds this
        // order's id and params while WeChat handles the payment.
        WXPayEntryBaseActivity.setOrderId(orderId);
        WXPayEntryBaseActivity.setPayParams(appPayParams);
        PayStatistics.onPayStart("weChat", appPayParams.getConsumeType(), appPayParams.getPayMoney(), "微信支付");
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        // Registration uses the same app id that buildPayReq puts into the request.
        wxApi.registerApp(getWechatAppId());
        wxApi.sendReq(buildPayReq());
    }

    private PayReq buildPayReq() {
        // The fields saved from app_request_data are copied into the request without change.
        PayReq req = new PayReq();
        req.appId = getWechatAppId();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        return req;
    }
}
