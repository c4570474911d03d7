/*
 * Lets one host object act as the PayCallback and also supply the PayResult receiver when asked.
 */
package com.cj.xinhai.show.pay.check;

import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.callback.PayResult;

/**
 * 宿主传入的回调，H5支付通过 getPayResult() 返回结果
 */
public interface PayCheckCallback extends PayCallback {

    PayResult getPayResult();
}
