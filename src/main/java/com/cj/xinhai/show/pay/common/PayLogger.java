/*
 * Static shorthands over android.util.Log: log(msg) and info(msg) write at info level, debug
 * writes at debug level and error at error level, all under tag paylog, while log(tag, msg) writes
 * at info level under the tag it is given.
 */
package com.cj.xinhai.show.pay.common;

import android.util.Log;

public class PayLogger {

    private static final String TAG = "paylog";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
