/*
 * Runs an Alipay payment through the Alipay SDK. pay asks the server for a signed order,
 * startAlipaySdk hands that order to PayTask on a worker thread, and the SDK result comes back as
 * a message to handler. Each final outcome is reported through the shared PayCoreActivity
 * callback, after which the callback is cleared and the pay activity stack is closed. orderId is
 * set from the server reply and reused in later reports.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cj.lib.app.http.request.ResponseCallback;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.common.PayActivityStack;
import com.cj.xinhai.show.pay.common.PayHttp;
import com.cj.xinhai.show.pay.common.PayLogger;
import com.cj.xinhai.show.pay.common.PayStatistics;
import com.cj.xinhai.show.pay.common.PayStats;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;

import java.util.Map;

import org.json.JSONObject;

public class AliPaySdkHandler extends PayHandler {
	
	public AliPaySdkHandler(Activity activity) {
		super(activity);
	}
	
	@Override
	public void pay(PayParams payParams) {
		this.payParams = payParams;
		// The dialog cannot be cancelled by the user and stays until onOrderFailed or a handler
		// message dismisses it.
		showProgress("获取订单...");
		PayStatistics.onPayStart("alipay", payParams.getConsumeType(),
				payParams.getTotoalFee(), "支付宝");
		requestOrder();
	}
	
	/**
	 * @Description 请求服务器支付宝订单，以获取支付宝参数
	 */
	private void requestOrder() {
		// The reply must pass every check in turn: the request succeeded, code is 200, and there
		// is a data object with result 1, a non-empty oid and a non-empty data string. The first
		// check that fails reports failure with the server's desc, or with a default message if
		// desc is empty.
		PayHttp.postJson("/app/pay/alipay_v2/user_pay.php", buildRequest(payParams), new ResponseCallback<JSONObject>(){
			@Override
			public void onResult(boolean success, JSONObject response) {
				Log.v("---dev", "支付宝，状态：：" + success);
				Log.v("---dev", "支付宝，数据：：" + response.toString());
				String desc = response.optString("desc");
				if (TextUtils.isEmpty(desc)) desc = "订单获取失败，请重试";
				if (!success) {
					onOrderFailed(desc);
				} else if (response.optInt("code") != 200) {
					onOrderFailed(desc);
				} else {
					JSONObject jsonData = response.optJSONObject("data");
					if (jsonData == null) {
						onOrderFailed(desc);
						return;
					}
					if (jsonData.optInt("result") != 1) {
						onOrderFailed(desc);
						return;
					}
					// Stored before the last check, so a reply that has an oid but no order string
					// still reports that oid on failure.
					orderId = jsonData.optString("oid");
					if (TextUtils.isEmpty(orderId)) {
						onOrderFailed(desc);
						return;
					}
					// The inner data string is the order info, passed unchanged to the SDK.
					final String orderInfo = jsonData.optString("data");
					if (TextUtils.isEmpty(orderInfo)) {
						onOrderFailed(desc);
						return;
					}
					startAlipaySdk(orderInfo);
				}
			}
		});
	}
	
	/**
	 * Created without a looper argument, so it handles messages on the thread that constructs this
	 * handler object. what 10 carries the SDK result map, 12 means cancel and 0 means failure; 1
	 * is ignored, and any other value, including the -1 sent on an exception, is treated as an
	 * error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including what 1, first removes the progress dialog.
			dismissProgress();
			switch (msg.what) {
			// 支付宝返回结果
			case 10:
				AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				PayStatusType.PayStatusEnum state = PayStatusType.PayStatusEnum.PSE_FAILED;
				// Only status 9000 counts as success; any other status, including an empty one, is
				// reported as PSE_FAILED.
				if (TextUtils.equals(resultStatus, "9000")) {
					PayStatistics.onPaySuccess();
					state = PayStatusType.PayStatusEnum.PSE_SUCCESSED;
					// Saves this payment as pay type 4 with the amount from getPayMoney.
					PayCoreActivity.saveLastPayInfo(activity, 4, payParams.getPayMoney());
					PayStats.logPayEvent(activity, "u_pay_alipay",
							payParams, "s_支付成功");
				} else {
					PayStats.logPayEvent(activity, "u_pay_alipay",
							payParams, "s_支付失败");
				}
				if (PayCoreActivity.getOnPayCallback() != null)
					PayCoreActivity.getOnPayCallback().onPayResult(state // 支付状态
						, CheckType.CheckTypeEnum.CTE_HTTP // 校验方式
						, 4 // 支付类型
						, orderId); // 订单号
				// Clearing the callback before closing the stack means a later message finds no
				// callback to report to.
				PayCoreActivity.setOnPayCallback(null);
				PayActivityStack.getInstance().finishAll();
				paying = false;
				break;
			// 取消支付
			case 12:
				if (PayCoreActivity.getOnPayCallback() != null)
					PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_CANCLE
						, CheckType.CheckTypeEnum.CTE_HTTP, 4, null);
				PayCoreActivity.setOnPayCallback(null);
				PayActivityStack.getInstance().finishAll();
				paying = false;
				break;
			// 支付失败
			case 0:
				if (PayCoreActivity.getOnPayCallback() != null)
					PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, // 支付状态
							CheckType.CheckTypeEnum.CTE_HTTP, // 校验方式
							4, // 支付类型
							null); // 订单号
				PayCoreActivity.setOnPayCallback(null);
				PayActivityStack.getInstance().finishAll();
				paying = false;
				break;
			// Nothing is reported and paying is left as it was.
			case 1:
				break;
				
			default:
				// Reached for the -1 sent when the SDK call throws, and for any unexpected code.
				Toast.makeText(activity, "支付异常请重试", Toast.LENGTH_SHORT).show();
				if (PayCoreActivity.getOnPayCallback() != null)
					PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, CheckType.CheckTypeEnum.CTE_HTTP, 4, orderId);
				PayCoreActivity.setOnPayCallback(null);
				PayActivityStack.getInstance().finishAll();
				paying = false;
				break;
			}
		};
	};
	
	/**
	 * payV2 is a blocking call, so it runs on a new thread; its result goes back through handler
	 * to the handler's own thread.
	 */
	private void startAlipaySdk(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                	// 构造PayTask 对象
                	PayTask aliPay = new PayTask(activity);
                	// 调用支付接口，获取支付结果
                	Map<String, String> aliResult = aliPay.payV2(payInfo, false);
					PayLogger.debug("alipay aliResult："+aliResult);
                	handler.sendMessage(handler.obtainMessage(10, aliResult));
                } catch (Exception e) {
                	e.printStackTrace();
                	handler.sendMessage(handler.obtainMessage(-1));
                }
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
		
	}
	
	/**
	 * Reports failure with CTE_NULL, since no check took place, together with the current orderId,
	 * which may still be null.
	 */
	private void onOrderFailed(String toast) {
		dismissProgress();
    	Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
		PayStats.logPayEvent(activity, "u_pay_alipay", payParams, "s_获取服务器订单失败");
		if (PayCoreActivity.getOnPayCallback() != null) {
			PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, CheckType.CheckTypeEnum.CTE_NULL, 4, orderId);
		}
		PayCoreActivity.setOnPayCallback(null);
		PayActivityStack.getInstance().finishAll();
    }
}
