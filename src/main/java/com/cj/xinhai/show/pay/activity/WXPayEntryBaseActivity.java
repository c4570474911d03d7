/*
 * Receives the WeChat app's response to a native payment and reports it to the callback stored in
 * PayCoreActivity. The WeChat API object is built with the app id from ScaledFeePayHandler and
 * routes both the launching intent and later intents to onResp. The order id and PayParams it
 * reports are read from static fields filled through their setters. Whatever the response, it then
 * clears the shared callback and finishes the pay activity stack.
 */
package com.cj.xinhai.show.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cj.xinhai.show.pay.common.PayActivityStack;
import com.cj.xinhai.show.pay.common.PayLogger;
import com.cj.xinhai.show.pay.common.PayStatistics;
import com.cj.xinhai.show.pay.common.PayStats;
import com.cj.xinhai.show.pay.handler.ScaledFeePayHandler;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryBaseActivity extends BasePayActivity implements IWXAPIEventHandler {

	private IWXAPI api;


	/**
	 * Static, so the value outlives any single instance of this activity and is shared with
	 * whoever calls the setter.
	 */
	private static String orderId = null;

	public static String getOrderId() {
		return orderId;
	}

	public static void setOrderId(String orderId) {
		WXPayEntryBaseActivity.orderId = orderId;
	}

	private static PayParams payParams;

	public static PayParams getPayParams() {
		return payParams;
	}

	public static void setPayParams(PayParams payParams) {
		WXPayEntryBaseActivity.payParams = payParams;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "微信支付回调Activity";
		super.onCreate(savedInstanceState);
		PayActivityStack.getInstance().addActivity(this);

		api = WXAPIFactory.createWXAPI(this, ScaledFeePayHandler.getWechatAppId());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current when an existing instance is reused, and the new
		// intent goes to the same API object for handling.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		try {
			PayLogger.error("weichat"  + " onPayFinish, errCode = " + resp.errCode);

			// Only responses of type 5 are reported; any other type goes straight to the finally
			// block, which still clears the callback and closes the stack.
			if (resp.getType() == 5) {
				// errCode 0 means success, -1 failure and -2 cancellation. Only success stores the
				// last pay info and uses CTE_HTTP as the check type; any other code only shows a
				// toast.
				if (0 == resp.errCode) {
					Log.e("onResp", "微信原生支付成功");
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();

					PayStatistics.onPaySuccess();

					if (payParams != null) {
						// Stored with type 3; through saveLastPayInfo, an amount below 50 keeps
						// the previously saved values.
						PayCoreActivity.saveLastPayInfo(this, 3, payParams.getPayMoney());
					}
					PayStats.logEvent(this, "WXPayEntryBaseActivity_success", "微信原生支付成功");

					if (PayCoreActivity.getOnPayCallback() != null) {
						PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED, CheckType.CheckTypeEnum.CTE_HTTP, 3, orderId);
					}

				} else if (-1 == resp.errCode) {
					Log.e("onResp", "微信原生支付失败");
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

					PayStats.logEvent(this, "WXPayEntryBaseActivity_fail", "微信原生支付失败");

					if (PayCoreActivity.getOnPayCallback() != null) {
						PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, CheckType.CheckTypeEnum.CTE_NULL, 3, orderId);
					}

				} else if (-2 == resp.errCode) {
					Log.e("onResp", "微信原生支付取消");
					Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();

					PayStats.logEvent(this, "WXPayEntryBaseActivity_cancel", "微信原生支付取消");

					if (PayCoreActivity.getOnPayCallback() != null) {
						PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_CANCLE, CheckType.CheckTypeEnum.CTE_NULL, 3, orderId);
					}

				} else {
					Log.e("onResp", "微信原生支付异常");
					Toast.makeText(this, "支付异常 resp.errCode: " + resp.errCode, Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs for every response, including one whose handling threw, so a second response
			// reaches no callback.
			PayCoreActivity.setOnPayCallback(null);
			PayActivityStack.getInstance().finishAll();
		}
	}
}
