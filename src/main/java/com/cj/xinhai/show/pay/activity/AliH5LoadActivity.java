/*
 * Shows the Alipay H5 checkout in a WebView and turns its final page into a pay result. onCreate
 * sets up the WebView and POSTs the POST_DATA extra to ALI_H5_URL. A page title of the form
 * oid[...] passes its order id to AliH5PayHandler, and links into the Alipay app are launched as
 * intents. When a finished page's URL contains FLAG_CALLBACK, handleAliH5PayResult reports success
 * or failure through the PayCheckCallback stored in PayCoreActivity, clears that shared callback
 * and calls finishAll on PayActivityStack, where onCreate registered this activity.
 */
package com.cj.xinhai.show.pay.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cj.lib.app.config.AppUrlConfig;
import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.callback.PayResult;
import com.cj.xinhai.show.pay.check.PayCheckCallback;
import com.cj.xinhai.show.pay.common.PayActivityStack;
import com.cj.xinhai.show.pay.common.PayLogger;
import com.cj.xinhai.show.pay.common.PayStatistics;
import com.cj.xinhai.show.pay.common.PayStats;
import com.cj.xinhai.show.pay.handler.AliH5PayHandler;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.PayStatusType;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

/**
 * 支付宝支付WebView
 */
public class AliH5LoadActivity extends Activity implements View.OnClickListener {

	public static final String ALI_H5_URL = AppUrlConfig.getInstance().buildUrl("/app/pay/alipay_miaoxun/user_pay.php");

	public static final String FLAG_CALLBACK = ALI_H5_URL.replace("https://", "").replace("user_pay", "callback");  //H5回调地址
	/**
	 * A callback URL counts as success only if it also contains this text; every other callback
	 * URL is handled as a failure.
	 */
	public static final String FLAG_SUCCESS = "pay_result=20";  //H5回调成功标志


	/**
	 * Intent extra holding the form body to POST; it must be present, because getBytes throws
	 * IllegalArgumentException on null.
	 */
	public static final String POST_DATA = "post_data";

	private WebView webview;
	private FrameLayout mContainer;
	private PayParams mPayParams;
	private ProgressBar webProgress;
	private View mHeader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wechath5load);
		PayActivityStack.getInstance().addActivity(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mHeader = findViewById(R.id.wechat_h5_header);

		mContainer = findViewById(R.id.webview_container);
		webProgress = findViewById(R.id.web_progress);
		// Created from the application context and inserted at index 0, so later children of the
		// FrameLayout, such as the progress bar, draw above it; onDestroy detaches and destroys
		// it.
		webview = new WebView(getApplicationContext());
		mContainer.addView(webview, 0);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				Log.e("***", "title __页面标题__" + title);

				// A title like oid[A1B2] yields A1B2: the substring starts after the
				// four-character prefix and drops the last character, which is taken to be the
				// closing bracket.
				if (title.startsWith("oid[")) {
					String orderId = title.substring("oid[".length(), title.length() - 1);
					AliH5PayHandler.setOrderId(orderId);
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PayLogger.info( "shouldOverrideUrlLoading() ;url=" + url);
				// Alipay app links are parsed as intent URIs. Clearing the component lets the
				// system pick the target from the URI, limited to browsable activities, and
				// resolveActivity checks that one is installed before the start is counted and
				// launched.
				if (url.contains("platformapi/startapp")) {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						ComponentName componentName = intent.resolveActivity(getPackageManager());
						if (componentName != null) {
							PayStatistics.onPayStart("ali", mPayParams.getConsumeType(), mPayParams.getTotoalFee(), "支付宝支付");
							startActivityForResult(intent, 0x12);
						} else {

							Toast.makeText(AliH5LoadActivity.this, "您还没有安装支付宝哦~", Toast.LENGTH_SHORT).show();
							// No installed app can handle the intent, so the page closes after the
							// toast and no pay result is reported from here.
							finish();
						}
						return true;

					} catch (URISyntaxException e) {
						// On a parse failure control falls through to return true, so the URL is
						// neither launched nor loaded.
						e.printStackTrace();
					}
				} else {
					// Every other URL is loaded in this same WebView; returning true keeps the
					// WebView from handling it a second time.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				PayLogger.info("onPageStarted():" + "url = " + url + ";");

				webProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				PayLogger.info("onPageFinished():" + "url = " + url + ";");

				webProgress.setVisibility(View.GONE);

				// Every finished page is checked, not only the last one; only URLs containing
				// FLAG_CALLBACK produce a result.
				handleAliH5PayResult(url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				PayLogger.error("onReceivedError()");
				PayLogger.error("onReceivedError():"
						+ "failingUrl = " + failingUrl
						+ " 、description = " + description
						+ "; 、errorCode = " + errorCode
						+ ";");

				// Both branches only log: the user sees no message and the page stays open. URLs
				// starting with tel are not logged as network failures.
				if ("找不到该网址".equals(description)) { // 服务器挂了
					PayLogger.info("亲，找不到该网址");
				} else if (!failingUrl.substring(0, 3).equals("tel")) {
					PayLogger.info("亲，您的网络不给力！");
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.e("***", "onReceivedSslError(): " + error);
				// Cancelling stops the load, so a page with an invalid certificate stays blank
				// instead of being shown.
				handler.cancel(); // 证书无效时不加载页面
			}

		});


		Intent intent = getIntent();
		if (intent != null) {
			mPayParams = (PayParams) intent.getSerializableExtra(PayCoreActivity.PAY_PARAMS);
			String postData = intent.getStringExtra(POST_DATA);

			PayLogger.info("h5支付宝发起页面请求url - " + ALI_H5_URL);
			PayLogger.info("h5支付宝发起页面请求 postData - " + postData);


			// The body is encoded as UTF-8 and sent as a POST; if the extra is missing, getBytes
			// throws before anything loads.
			webview.postUrl(ALI_H5_URL, getBytes(postData, "UTF-8"));
		}


	}

	/**
	 * Converts the specified string to a byte array. If the charset is not
	 * supported the default system charset is used.
	 *
	 * @param data The string to be encoded
	 * @param charset The desired character encoding
	 * @return The resulting byte array.
	 */
	public static byte[] getBytes(final String data, final String charset) {
		// Null data and a null or empty charset name are rejected with IllegalArgumentException
		// instead of being encoded.
		if (data == null) {
			throw new IllegalArgumentException("data may not be null");
		}
		if (charset == null || charset.length() == 0) {
			throw new IllegalArgumentException("charset may not be null or empty");
		}
		try {
			return data.getBytes(charset);
		} catch (final UnsupportedEncodingException e) {
			return data.getBytes();
		}
	}

	/**
	 * Does nothing for an empty URL or for a URL without FLAG_CALLBACK, so ordinary checkout pages
	 * pass through unchanged.
	 */
	private void handleAliH5PayResult(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.contains(FLAG_CALLBACK)) {
				mHeader.setVisibility(View.VISIBLE);
				// The shared callback is cast without a type check, so it must be a
				// PayCheckCallback. When it is null, payResult stays null and the outcome is only
				// logged and counted.
				PayCheckCallback payCheckCallback = (PayCheckCallback) PayCoreActivity.getOnPayCallback();
				PayResult payResult = null;
				if (payCheckCallback != null) {
					payResult = payCheckCallback.getPayResult();
				}

				if (url.contains(FLAG_SUCCESS)) {

					PayStatistics.onPaySuccess();
					PayStats.logPayEvent(this, "u_pay_alipay", mPayParams, "支付宝支付成功");

					if (payResult != null) {
						payResult.onPayResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED, true, mPayParams.getConsumeType(), null);
					}

				} else {

					PayLogger.error("onPageFinished(): CALLBACK FAILED, url" + url);
					Toast.makeText(this, "支付宝支付失败, 请检查网络!", Toast.LENGTH_SHORT).show();

					PayStats.logPayEvent(this, "u_pay_alipay", mPayParams, "支付宝支付失败");

					if (payResult != null) {
						payResult.onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, false, mPayParams.getConsumeType(), null);
					}
				}

				// Clearing the shared callback after reporting means a later cancelPay in
				// PayCoreActivity finds it null and sends no second result.
				PayCoreActivity.setOnPayCallback(null);
				PayActivityStack.getInstance().finishAll();
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webview != null) {
			// The WebView is removed from its container before destroy is called.
			webview.removeAllViews();
			mContainer.removeAllViews();
			webview.destroy();
		}

	}

	@Override
	public void onClick(View v) {

		// Closes only this page and reports no pay result.
		if (v.getId() == R.id.btn_back)
			finish();

	}
}
