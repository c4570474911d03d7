/*
 * Logs the configured channel on the first init call only; the static flag turns every later call
 * into an immediate return.
 */
package com.cj.xinhai.show.pay.common;

/**
 * 支付模块初始化，多次调用只执行一次
 */
public class PaySdkInitializer {

    private static boolean initialized = false;

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        PayLogger.info("pay sdk init, channel: " + PayConfig.getChannel());
    }
}
