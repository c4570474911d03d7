/*
 * Turns pay-type and consume-type codes into display labels and reports payment events to Umeng
 * MobclickAgent. An event is sent either with a single key or with a map describing a pay attempt:
 * its type, amount, consume type, channel and state.
 */
package com.cj.xinhai.show.pay.common;

import android.content.Context;
import android.util.SparseArray;

import com.cj.xinhai.show.pay.params.PayParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PayStats {
    /*
    * 获取支付方式
    * */
    public static String getPayTypeName(int type) {
        // The table is rebuilt on every call; SparseArray.get returns null for codes other than 3,
        // 4 and 5, e.g. 4 gives the Alipay label.
        SparseArray<String> payTypeMap = new SparseArray<>();
        payTypeMap.put(3, "微信支付");
        payTypeMap.put(4, "支付宝");
        payTypeMap.put(5, "QQ钱包");
        return payTypeMap.get(type);

    }

    /*
    * 获取消费类型
    * */
    public static String getConsumeTypeName(int consumeType) {
        // Only codes 0 to 3 are mapped; any other consume type yields null.
        SparseArray<String> consumeTypeMap = new SparseArray<>();
        consumeTypeMap.put(0, "无");
        consumeTypeMap.put(1, "钻石3天vip");
        consumeTypeMap.put(2, "钻石月vip");
        consumeTypeMap.put(3, "钻石终身vip");
        return consumeTypeMap.get(consumeType);
    }

    public static void logEvent(Context context, String eventId, String key) {
        // A null context, eventId or key makes the call do nothing, so no event is sent.
        if (eventId == null || context == null || key == null) return;
        PayLogger.log("PayLog***" , "onEventTimes eventId: " + eventId + ", key: " + key);

        MobclickAgent.onEvent(context, eventId, key);
    }

    /*
    * 统计支付过程事件
    * @param payParams
    * @param eventId 统计的ID
    * */
    public static void logPayEvent(Context context, String eventId, PayParams payParams, String eventState) {
        if (payParams == null || context == null) return;

        Map<String, String> values = new HashMap<>();
        // An unmapped code puts a null value into the map; HashMap accepts it.
        values.put("payType", getPayTypeName(payParams.getPayType()));
        values.put("money", String.valueOf(payParams.getTotoalFee()));
        values.put("consumeType", getConsumeTypeName(payParams.getConsumeType()));
        values.put("channel", PayConfig.getChannel());
        values.put("payState", eventState);
        PayLogger.log("PayLog***", "onEventProcess eventId: " + eventId + ", map: " + values);
        MobclickAgent.onEvent(context, eventId, values);
    }
}
