/*
 * Stand-in for Umeng analytics (no analytics service here): writes each event to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + ": " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i(TAG, "onEvent " + eventId + ": " + values);
    }
}
