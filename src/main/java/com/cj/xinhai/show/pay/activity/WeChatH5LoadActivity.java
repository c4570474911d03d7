/*
 * Runs a WeChat H5 payment inside an in-app WebView. It POSTs the caller's order form to the
 * WeChat H5 pay page, hands any non-web link that page opens to an external app, and checks each
 * finished page load for the server callback URL. When the callback page loads, the result is read
 * from the URL's query text and reported through the shared PayCoreActivity callback, and then the
 * whole pay activity stack is closed. The page title can also carry an order id, which is stored
 * through WeChatH5Pay.setOrderId.
 */
package com.cj.xinhai.show.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.cj.xinhai.show.pay.handler.WeChatH5Pay;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.PayStatusType;

import java.io.UnsupportedEncodingException;

public class WeChatH5LoadActivity extends Activity implements View.OnClickListener {

	public static final String POST_DATA = "post_data";
	/**是否已跳转过微信页面*/
	private boolean loadedWeChat;
	private WebView webview;
	private ProgressBar webProgress;
	private PayParams mPayParams;
	/** url中标识支付结果的参数*/
	public static final String FLAG_SUCCESS = "pay_result=20";
	
	/**
	 * Endpoint that onCreate posts the form to; it is built once, when the class is loaded.
	 */
	public static final String WECHAT_H5_URL = AppUrlConfig.getInstance().buildUrl("/app/pay/weixinmiao/user_pay.php");
	public static final String FLAG_CALLBACK = WECHAT_H5_URL.replace("https://", "").replace("user_pay", "callback");
	private View mHeader;
	private String mOid;
	private FrameLayout mContainer;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wechath5load);
		PayActivityStack.getInstance().addActivity(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mHeader = findViewById(R.id.wechat_h5_header);
		mContainer = findViewById(R.id.webview_container);
		webProgress = findViewById(R.id.web_progress);
		// Built from the application context rather than the activity and inserted at index 0, so
		// it is drawn beneath the container's other children; onDestroy detaches and destroys it.
		webview = new WebView(getApplicationContext());
		mContainer.addView(webview, 0);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("***", "title __页面标题__" + title);
				// A title such as oid[ABC123] yields ABC123, because the four-character prefix and
				// the closing bracket are cut off. Titles without the prefix are ignored.
				if (title.startsWith("oid[")) {
					WeChatH5Pay.setOrderId(title.substring("oid[".length(), title.length() - 1));
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PayLogger.info("shouldOverrideUrlLoading() ;url="+url);
				// Links that are not http or https, such as an app scheme the pay page redirects
				// to, are sent to the system as an ACTION_VIEW intent. Returning true stops the
				// WebView from loading them itself.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (intent.resolveActivity(getPackageManager()) != null) {
						PayStatistics.onPayStart("weChat",
								mPayParams.getConsumeType(),
								mPayParams.getTotoalFee(), "微信支付");
						// Request code 17 marks this launch; statistics record the pay start only
						// when some app can open the link.
						startActivityForResult(intent, 17);
					} else {
						Toast.makeText(WeChatH5LoadActivity.this,
								"您还没有安装微信哦~", Toast.LENGTH_SHORT).show();
						// No app can handle the link, so the page is closed; finish still sets
						// RESULT_OK.
						finish();
					}
					// Set whether or not an app was found.
					loadedWeChat = true;
				} else {
					// Ordinary web links load in the WebView as usual.
					return false;
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				PayLogger.info("onPageStarted():url = "+ url+ ";");
				webProgress.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PayLogger.info("onPageFinished():url = "+ url+ ";");
				webProgress.setVisibility(View.GONE);
				// Every completed load is checked, so the result is handled as soon as the
				// callback page finishes loading.
				handleWeChatH5PayResult(url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				PayLogger.error("onReceivedError()");
				PayLogger.error("onReceivedError():failingUrl = "+failingUrl+" "+"、description = "+ description 
						+ "; "+"、errorCode = "+errorCode+";");
				// Errors are only logged; the page is left as it is and no pay result is reported.
				if ("找不到该网址".equals(description)) {
					PayLogger.info("亲，找不到该网址");
				} else {
					if (!(failingUrl.substring(0, 3).equals("tel"))) {
						PayLogger.info("亲，您的网络不给力！");
					}
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.e("***", "onReceivedSslError(): " + error);
				// Cancelling refuses any page whose certificate check fails, so such a page never
				// reaches the callback check.
				handler.cancel();
			}
		});
        Intent intent = getIntent();
        if (intent != null) {
            mPayParams = (PayParams) intent.getSerializableExtra(PayCoreActivity.PAY_PARAMS);
            String postData = intent.getStringExtra(POST_DATA);
            PayLogger.info("h5微信支付发起页面请求url - " + WECHAT_H5_URL);
            PayLogger.info("h5微信支付发起页面请求 postData - " + postData);
            // postUrl sends the form as the request body. A missing POST_DATA extra makes getBytes
            // throw IllegalArgumentException.
            webview.postUrl(WECHAT_H5_URL, getBytes(postData, "UTF-8"));
        }
	}
	
	/**
	 * Rejects a null src, or a null or empty charset, with IllegalArgumentException; if the named
	 * charset is not supported, the platform default encoding is used instead.
	 */
	public static byte[] getBytes(String src, String charset) {
        if (src == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        if (charset == null || charset.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }

        try {
            return src.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return src.getBytes();
        }
    }
	
	private void handleWeChatH5PayResult(String url) {
		// Only a callback-page URL triggers a result; other URLs, and null or empty ones, are
		// ignored.
		if (!TextUtils.isEmpty(url) && url.contains(FLAG_CALLBACK)) {
			mHeader.setVisibility(View.VISIBLE);
			// The shared callback is cast to PayCheckCallback; when none is registered, the result
			// is still logged but is not delivered.
			PayCheckCallback onPayCallback = (PayCheckCallback) PayCoreActivity.getOnPayCallback();
			PayResult payResult = null;
			if (onPayCallback != null) {
				payResult = onPayCallback.getPayResult();
			}
			// Success is read only from the pay_result=20 text in the URL; any other callback URL
			// counts as a failure.
			if (url.contains(FLAG_SUCCESS)) {
				PayStatistics.onPaySuccess();
				PayStats.logPayEvent(this, "u_pay_wechat", mPayParams, "微信支付成功");
				if (payResult != null) {
					payResult.onPayResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED, true, mPayParams.getConsumeType(), null);
				}
			} else {
				PayLogger.error("onPageFinished(): CALLBACK FAILED, url" + url);
				Toast.makeText(this, "微信支付失败, 请检查网络!", Toast.LENGTH_SHORT).show();
				PayStats.logPayEvent(this, "u_pay_wechat", mPayParams, "微信支付失败");
				if (payResult != null) {
					payResult.onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, false, mPayParams.getConsumeType(), null);
				}
			}
			// Clearing the shared callback and closing every pay activity ends the flow, so a
			// later callback load finds no receiver.
			PayCoreActivity.setOnPayCallback(null);
			PayActivityStack.getInstance().finishAll();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the WebView from its container before destroy() releases it, since it was
		// built outside the layout.
		if (webview != null) {
			webview.removeAllViews();
			mContainer.removeAllViews();
			webview.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
	
	@Override
	public void finish() {
		// Every exit, including the back button and the case where no app was found, reports
		// RESULT_OK to the starting activity.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
