/*
 * Host-side receiver of a pay outcome: the status, how it was checked, the pay type and the order
 * id.
 */
package com.cj.xinhai.show.pay.callback;

import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;

/**
 * 支付结果回调，由宿主注册
 */
public interface PayCallback {

    void onPayResult(PayStatusType.PayStatusEnum status, CheckType.CheckTypeEnum checkType, int payType, String orderId);
}
