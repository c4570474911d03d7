/*
 * Stand-in for the maker's app library (com.cj.lib.app, not published): posts a url-encoded form
 * with HttpURLConnection on a background thread and hands the answer to the callback on the main
 * thread. A path is resolved through AppUrlConfig. On any failure success is false and the
 * callback gets an empty JSONObject or "", never null.
 */
package com.cj.lib.app.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cj.lib.app.config.AppUrlConfig;
import com.cj.lib.app.http.request.RequestParams;
import com.cj.lib.app.http.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AsyncHttpHelper {

    private static final String TAG = "AsyncHttpHelper";
    private static final AsyncHttpHelper instance = new AsyncHttpHelper();

    public static AsyncHttpHelper getInstance() {
        return instance;
    }

    public static String buildPostData(RequestParams params) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> field : params.entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            String value = field.getValue() == null ? "" : field.getValue();
            data.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return data.toString();
    }

    public void postJson(String url, RequestParams params, final ResponseCallback<JSONObject> callback) {
        postString(url, params, (success, body) -> {
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                json = new JSONObject();
                success = false;
            }
            callback.onResult(success, json);
        });
    }

    public void postString(String url, RequestParams params, final ResponseCallback<String> callback) {
        final String target = url.startsWith("http") ? url : AppUrlConfig.getInstance().buildUrl(url);
        final String form = buildPostData(params);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = null;
            try {
                body = post(target, form);
            } catch (IOException e) {
                Log.e(TAG, "post " + target + " failed: " + e);
            }
            final String answer = body;
            main.post(() -> callback.onResult(answer != null, answer == null ? "" : answer));
        }).start();
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
