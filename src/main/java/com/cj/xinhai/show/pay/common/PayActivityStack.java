/*
 * Process-wide list of pay activities that finishAll closes in one go; the tests call it after
 * each case.
 */
package com.cj.xinhai.show.pay.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付流程中打开的页面，支付结束时一起关闭
 */
public class PayActivityStack {

    private static final PayActivityStack instance = new PayActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static PayActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAll() {
        // Iterating over a copy and clearing the list first keeps the loop undisturbed if a
        // finishing activity calls back into this list; activities already finishing are skipped.
        List<Activity> opened = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : opened) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
