/*
 * Base for the pay handlers. It holds the host activity, the pay parameters, the order id and the
 * paying flag that subclasses share, builds the common order form, and manages a single progress
 * dialog. Subclasses implement pay and may override buildRequest to add or replace fields; they
 * may also override the activity-result and destroy hooks, which do nothing here.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.content.Intent;

import com.cj.lib.app.http.request.RequestParams;
import com.cj.lib.app.util.AppUtil;
import com.cj.xinhai.show.pay.common.PayConfig;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.view.ProgressDialogView;

public abstract class PayHandler {
	
	protected Activity activity;
	/**
	 * Set and cleared by subclasses while a payment runs; this class itself never reads or changes
	 * it.
	 */
	protected boolean paying = false;
	protected ProgressDialogView progressDialog;
	protected String orderId;
	
	protected PayParams payParams;

    public PayHandler(Activity activity) {
        this.activity = activity;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    public abstract void pay(PayParams payParams);

	public void onDestroy() {
	}

    /**
     * Any dialog already shown is dismissed first, so at most one is open at a time, and the new
     * one cannot be cancelled by the user.
     */
    public void showProgress(String text) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialogView(activity);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Numeric values are sent as decimal strings, and the order title fills subject, body and
     * description alike.
     */
    public RequestParams buildRequest(PayParams payParams) {
        RequestParams request = new RequestParams();
        request.put("uid", payParams.getUid() + "");
        request.put("session_id", payParams.getSession_id());
        request.put("type", payParams.getPayType() + "");
        request.put("total_fee", payParams.getTotoalFee() + "");
        request.put("consume_type", payParams.getConsumeType() + "");
        request.put("goods", payParams.getGoods() + "");
        request.put("subject", payParams.getOrder_titile());
        request.put("body", payParams.getOrder_titile());
        request.put("description", payParams.getOrder_titile());
        request.put("channel", PayConfig.getChannel());
        request.put("order_from_type", payParams.getOrderFromType() + "");
        request.put("order_msg_group_id", payParams.getOrderMsgGroupId() + "");
        request.put("order_robot_id", payParams.getOrderRobotId() + "");
        request.put("network_state", getNetworkType() + "");
        return request;
    }
    
    /**
	 * 1=wifi;2=2g;3=3g;4=4g;-1=未知网络;
	 */
	public int getNetworkType() {
		// Maps the library's network type to the server's codes: wifi gives 1, 2G gives 2, 3G
		// gives 3 and 4G gives 4, while any other type gives -1.
		switch (AppUtil.getNetworkType(activity)) {
		case NETWORK_WIFI:
			return 1;
		case NETWORK_2G:
			return 2;
		case NETWORK_3G:
			return 3;
		case NETWORK_4G:
			return 4;
		}
		return -1;
	}
}
