/*
 * Sends payment POST requests through the shared AsyncHttpHelper after adding common device and
 * app parameters read from PayConfig. postJson and postText differ only in whether the callback
 * receives a JSONObject or a String.
 */
package com.cj.xinhai.show.pay.common;

import android.util.Log;

import com.cj.lib.app.http.AsyncHttpHelper;
import com.cj.lib.app.http.request.RequestParams;
import com.cj.lib.app.http.request.ResponseCallback;

import org.json.JSONObject;

public class PayHttp {

    public static void postJson(String url, RequestParams params, ResponseCallback<JSONObject> responseHandler) {
        // The returned object must be used, because a null params argument is replaced by a new
        // RequestParams.
        params = addCommonParams(params);
        Log.e("***", "Pay BuildConfig.DEBUG: false");
        AsyncHttpHelper.getInstance().postJson(url, params, responseHandler);
    }

    public static void postText(String url, RequestParams params, ResponseCallback<String> responseHandler) {
        params = addCommonParams(params);
        Log.e("***", "Pay BuildConfig.DEBUG: false");
        AsyncHttpHelper.getInstance().postString(url, params, responseHandler);
    }

    private static RequestParams addCommonParams(RequestParams params) {
        if(params == null)
            params = new RequestParams();

        // Values are read from PayConfig at call time, so they must be set before posting.
        // name_type becomes a string by concatenation, e.g. 2 becomes "2".
        params.put("imei", PayConfig.getImei());
        params.put("imsi", PayConfig.getImsi());
        params.put("channel", PayConfig.getChannel());
        params.put("session_id", PayConfig.getSessionId());
        params.put("version_code", PayConfig.versionCode);
        params.put("from", "1");
        params.put("name_type", PayConfig.nameType + "");
        params.put("package", PayConfig.packageName);
        // 参数含 session_id 等敏感信息，不写入日志
        Log.d("PayAsyncHttpHelper", "FormatRequestParams");

        return params;
    }

}
