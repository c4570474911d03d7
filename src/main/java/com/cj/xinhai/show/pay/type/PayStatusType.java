/*
 * Pay outcomes; the tests see PSE_NULL when the user backs out.
 */
package com.cj.xinhai.show.pay.type;

/**
 * 支付状态
 */
public class PayStatusType {

    public enum PayStatusEnum {
        PSE_NULL, PSE_SUCCESSED, PSE_FAILED, PSE_CANCLE
    }
}
