/*
 * Lets the user pick Alipay, WeChat or QQ Wallet for the PayParams passed in the launching intent,
 * and hands the choice to a PayHandler kept in mDirectPayHandler. The caller's PayCallback lives
 * in a static field that the Alipay H5 and WeChat result screens read and clear; cancelling
 * reports an empty result through it. Lifecycle events feed the active handler: onResume asks it
 * to re-check the order, onActivityResult is forwarded to it, and finish releases it. Back and
 * cancel both call finishAll on PayActivityStack, where onCreate registers this activity.
 */
package com.cj.xinhai.show.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.common.PayActivityStack;
import com.cj.xinhai.show.pay.common.PayConfig;
import com.cj.xinhai.show.pay.common.PaySdkInitializer;
import com.cj.xinhai.show.pay.common.PayStats;
import com.cj.xinhai.show.pay.handler.AliH5PayHandler;
import com.cj.xinhai.show.pay.handler.AliPaySdkHandler;
import com.cj.xinhai.show.pay.handler.PayHandler;
import com.cj.xinhai.show.pay.handler.SimplePayHandler;
import com.cj.xinhai.show.pay.handler.WeChatAppPay;
import com.cj.xinhai.show.pay.handler.WeChatH5Pay;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;

/**
 * 支付页面
 */
public class PayCoreActivity extends BasePayActivity implements View.OnClickListener {

	public static final String PAY_PARAMS = "payparams";
	public static final String PAY_LAST_FILE_NAME = "last_pay_activity.txt";
	public static final String IS_QUICK_JUMP_FROM_MORE_PAY_ACTIVIY = "is_quick_jump_from_more_pay_activiy";
	private PayParams params;
	/**
	 * Static so the Alipay H5 and WeChat result screens can reach it without a reference to this
	 * activity. onDestroy clears it, so a result that arrives after this screen is gone is not
	 * delivered.
	 */
	private static PayCallback mOnPayCallback;
	private PayHandler mDirectPayHandler;
	private boolean isHaveMoney;

	public static PayCallback getOnPayCallback() {
		return mOnPayCallback;
	}

	public static void setOnPayCallback(PayCallback onPayCallback) {
		PayCoreActivity.mOnPayCallback = onPayCallback;
	}

	/**
	 * 保存支付信息
	 */
	public static void saveLastPayInfo(Context context, int payType, int payMoney) {
		Log.i("paylog", "saveLastPayInfo()     money: " + payMoney + "  payType: " + payType);
		SharedPreferences prefs = context.getSharedPreferences(PAY_LAST_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// An amount below 50 is not stored; the previous values are written back instead,
		// defaulting to money 0 and type 4. For example, saveLastPayInfo(ctx, 3, 30) with a stored
		// 100 and type 4 keeps 100 and 4, while a call with 80 stores 80 and type 3.
		if (payMoney < 50) {  // 金额小于50时沿用上次保存的值
			payMoney = prefs.getInt("payMoney", 0);
			payType = prefs.getInt("payType", 4);
		}
		editor.putInt("payMoney", payMoney);
		editor.putInt("payType", payType);
		// isCanJump is set to true on every call, even when the old values are reused.
		editor.putBoolean("isCanJump", true);
		editor.commit();
	}


	// 怕支付宝或微信没有回调，所有onResume，主动尝试
	private void ali2TryToCheckOrder() {
		// Acts only when the last handler chosen is the Alipay H5 one.
		if (mDirectPayHandler != null && mDirectPayHandler instanceof AliH5PayHandler) {
			((AliH5PayHandler) mDirectPayHandler).checkOrder();
		}
	}

	// 怕支付宝或微信没有回调，所有onResume，主动尝试
	private void wechat2TryToCheckOrder() {
		if (mDirectPayHandler != null && mDirectPayHandler instanceof SimplePayHandler) {
			((SimplePayHandler) mDirectPayHandler).tryToCheckOrder();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_paycore_xunai);
		pageName = "支付主界面";
		PaySdkInitializer.init();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			params = (PayParams) bundle.getSerializable(PAY_PARAMS);
			if (params != null) {  // 判断是否付费
				// Payment counts as needed if either amount is positive. With payMoney 0 and total
				// fee 0, isHaveMoney stays false and tapping a pay row does nothing; it also stays
				// false when params is null.
				isHaveMoney = params.getPayMoney() > 0 || params.getTotoalFee() > 0;
			}
			initView();
			PayActivityStack.getInstance().addActivity(this);
			PayStats.logEvent(this.getApplicationContext(), "u_pay_mainui", "支付主页面");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both checks run on every resume, but each acts only for its own handler type, so at most
		// one of them does anything.
		wechat2TryToCheckOrder();

		ali2TryToCheckOrder();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Runs after onCreate when the activity is recreated, replacing the params read from
			// the intent with the saved ones.
			params = (PayParams) savedInstanceState.getSerializable(PAY_PARAMS);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(PAY_PARAMS, params);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		Log.v("ffff", "onback pay");
		// Replaces the default back behaviour: super is not called, so the screen closes only
		// through cancelPay.
		cancelPay();
	}


	@Override
	protected void onDestroy() {
		if (mOnPayCallback != null) {
			mOnPayCallback = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		if (mDirectPayHandler != null) {
			// Releases the current handler whenever this screen finishes.
			mDirectPayHandler.onDestroy();
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mDirectPayHandler != null) {
			// Every result is forwarded with no check on the request code, so the handler must
			// filter its own.
			mDirectPayHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.header_img_btn_back) {
			cancelPay();
		} else if (v.getId() == R.id.rl_pay_ali) {
			PayStats.logEvent(this.getApplicationContext(), "u_pay_alipay", "支付宝支付");
			// The codes 4 for Alipay, 3 for WeChat and 5 for QQ Wallet are the ones payHandler
			// switches on and the ones aliPay and wechatPay store with setPayType.
			payHandler(isHaveMoney, 4);
		} else if (v.getId() == R.id.rl_pay_wx) {
			PayStats.logEvent(this.getApplicationContext(), "u_pay_wechat", "微信支付");
			payHandler(isHaveMoney, 3);
		} else if (v.getId() == R.id.rl_pay_qq) {
			PayStats.logEvent(this.getApplicationContext(), "u_pay_qq", "QQ钱包");
			payHandler(isHaveMoney, 5);
		} else if (v.getId() == R.id.tv5) {
			jump2QQService();
		}
	}

	/**
	 * 调用qq客户端
	 */
	private void jump2QQService() {
		String uin = params.getQQ();

		// 直接进入qq聊天页面
		String urlStr = "mqqwpa://im/chat?chat_type=wpa&uin=" + uin;
		Uri uri = Uri.parse(urlStr);
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW, uri);
			// Opens the chat only when some app can handle the mqqwpa URI; otherwise, or if
			// creating or starting the intent throws, a toast is shown instead.
			if (intent.resolveActivity(getPackageManager()) != null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
				startActivity(intent);
			} else {
				Toast.makeText(this, "QQ未安装", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "QQ客服出错请使用电话客服", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		findViewById(R.id.header_img_btn_back).setOnClickListener(this);
		View pay_ali = findViewById(R.id.rl_pay_ali); // 支付宝
		View pay_wx = findViewById(R.id.rl_pay_wx); // 微信
		View pay_qq = findViewById(R.id.rl_pay_qq); // QQ钱包
		pay_ali.setOnClickListener(this);
		pay_wx.setOnClickListener(this);
		pay_qq.setOnClickListener(this);

		TextView order_detail = findViewById(R.id.pay_detail);

		TextView tv5 = findViewById(R.id.tv5);
		// The customer-service entry is shown and clickable only when isSwitch2On is true. The
		// Alipay and WeChat rows show only when their switch equals 1, while the QQ Wallet row is
		// always left visible.
		if (params.isSwitch2On()) {
			tv5.setVisibility(View.VISIBLE);
			tv5.setOnClickListener(this);
		} else {
			tv5.setVisibility(View.GONE);
		}
		pay_ali.setVisibility(params.getAliPaySwitch() == 1 ? View.VISIBLE : View.GONE);
		pay_wx.setVisibility(params.getWeChatPaySwitch() == 1 ? View.VISIBLE : View.GONE);
		order_detail.setText(Html.fromHtml(params.getOrder_detail()));

	}



	/**
	 * 取消/退出支付
	 */
	public void cancelPay() {

		if (mOnPayCallback != null) {
			// Tells the caller the payment was cancelled, using empty status and check types, a
			// zero type and no order id; the pay activity stack is then closed.
			mOnPayCallback.onPayResult(PayStatusType.PayStatusEnum.PSE_NULL, CheckType.CheckTypeEnum.CTE_NULL, 0, null);
		}
		PayActivityStack.getInstance().finishAll();
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay() {

		params.setPayType(4);
		// Only the H5 type selects AliH5PayHandler; the SDK type and any unknown value both select
		// AliPaySdkHandler.
		int handlerType = params.getAliPayType();
		if (handlerType == PayConfig.aliTypeSdk) {
			mDirectPayHandler = new AliPaySdkHandler(this);
		} else if (handlerType == PayConfig.aliTypeH5) {
			mDirectPayHandler = new AliH5PayHandler(this);
		} else {
			mDirectPayHandler = new AliPaySdkHandler(this);
		}
		mDirectPayHandler.pay(params);
	}



	/**
	 * 微信支付
	 */
	private void wechatPay() {

		params.setPayType(3);
		int handlerType = params.getWeChatPayType();
		// The H5 type selects WeChatH5Pay, and the app type or any value other than
		// weChatTypeReserved and weChatTypeUnsupported selects WeChatAppPay. For those two values
		// no new handler is made, and pay runs on whatever mDirectPayHandler already holds.
		if (handlerType == PayConfig.weChatTypeH5) {
			mDirectPayHandler = new WeChatH5Pay(this);
		} else if (handlerType != PayConfig.weChatTypeReserved) {
			if (handlerType == PayConfig.weChatTypeApp) {
				mDirectPayHandler = new WeChatAppPay(this);
			} else if (handlerType != PayConfig.weChatTypeUnsupported) {
				mDirectPayHandler = new WeChatAppPay(this);
			}
		}
		mDirectPayHandler.pay(params);
	}

	/**
	 * QQ钱包支付
	 */
	private void qqPay() {


	}

	private void payHandler(boolean isFee, int payType) {

		// A method runs only when isFee is true; unknown type codes reach default and do nothing.
		switch (payType) {
			case 3: //  微信
				if (isFee) {
					wechatPay();
				}
				break;
			case 4:  //  支付宝
				if (isFee) {
					aliPay();
				}
				break;
			case 5: //  QQ钱包
				if (isFee) {
					qqPay();
				}
				break;
			default:
				break;
		}
	}
}
