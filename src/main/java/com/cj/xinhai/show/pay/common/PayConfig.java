/*
 * Holds process-wide payment settings as static state: channel, device identifiers, session,
 * version, and screen and network values that request builders read. Setters only store values.
 * The exception is setImei, which also decides whether the device is special from the given IMEI
 * and IMSI and keeps the result in specialDevice.
 */
package com.cj.xinhai.show.pay.common;

import android.content.Context;

public class PayConfig {

    // 支付宝、微信的支付方式（PayParams.getAliPayType() / getWeChatPayType()）
    public static final int aliTypeSdk = 1;
    public static final int aliTypeH5 = 2;
    public static final int weChatTypeApp = 3;
    public static final int weChatTypeH5 = 4;
    public static final int weChatTypeReserved = 5;
    public static final int weChatTypeUnsupported = 6;

    public static int sdkVersion;

    private static String channel = "test001";
    public static int nameType;
    private static boolean debugMode = true;
    public static int pageIndex;
    public static String packageName;
    private static String cachedOrderId = null;

    public static String versionCode;
    private static Context appContext = null;
    private static String imei = "";
    private static String imsi = "";
    public static int screenWidth;
    public static int screenHeight;
    public static int networkType;
    public static int osType;
    private static boolean httpEnabled = true;
    private static boolean checkEnabled = true;

    private static boolean specialDevice = false;
    private static boolean wxInstalled = false;
    private static boolean initialized = false;

    /*
    * 按 IMEI 或号码判断是否为测试设备
    * */
    private static boolean specialImei(String imei, String imsi) {
        // A null or empty value never matches. Otherwise the check is String.contains on the
        // comma-joined list, so "000000000000002" matches because that text appears in it.
        if(imei != null && !imei.equals("")
                && "000000000000001,000000000000002,000000000000003".contains(imei)) {
            PayLogger.log("imei spec...." + imei);
            return  true;
        }

        // The IMSI argument is checked the same way only when the IMEI did not match. Either match
        // returns true.
        if(imsi != null && !imsi.equals("")
                && "13800000001,13800000002,13800000003".contains(imsi)) {
            PayLogger.log("phone spec...." + imsi);
            return  true;
        }


        return false;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }

    private static String userId = "";

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String uid) {
        userId = uid;
    }

    public static String getImei() {
        return imei;
    }

    /**
     * imsiValve is used only for the special-device check and is not stored; getImsi returns
     * whatever setImsi last stored.
     */
    public static void setImei(String imeiValve, String imsiValve) {
        imei = imeiValve;
        specialDevice  = specialImei(imei, imsiValve);
    }

    public static String getImsi() {
        return imsi;
    }

    public static void setImsi(String imsiValve) {
        imsi = imsiValve;
    }

    /**
     * getSessionId returns this public field, which stays null until something assigns it; PayHttp
     * sends it as session_id.
     */
    public static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }

}
