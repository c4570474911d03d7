/*
 * Receiver of an outcome given as a status, a success flag, a consume type and an order id.
 */
package com.cj.xinhai.show.pay.callback;

import com.cj.xinhai.show.pay.type.PayStatusType;

/**
 * H5支付结果回调
 */
public interface PayResult {

    void onPayResult(PayStatusType.PayStatusEnum status, boolean success, int consumeType, String orderId);
}
