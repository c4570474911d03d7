/*
 * Keeps the text built by the latest onPayStart and logs it again under tag PayStatistics when
 * onPaySuccess runs, then clears it, so a success with no start before it logs null.
 */
package com.cj.xinhai.show.pay.common;

/**
 * 记录发起的支付，支付成功时连同发起信息一起记录
 */
public class PayStatistics {

    private static String payStart;

    public static void onPayStart(String payWay, int consumeType, int money, String payName) {
        payStart = payWay + " " + payName + ", consumeType: " + consumeType + ", money: " + money;
        PayLogger.log("PayStatistics", "onPayStart " + payStart);
    }

    public static void onPaySuccess() {
        PayLogger.log("PayStatistics", "onPaySuccess " + payStart);
        payStart = null;
    }
}
