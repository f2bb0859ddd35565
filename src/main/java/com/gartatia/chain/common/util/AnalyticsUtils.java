/*
 * Thin wrappers over TCAgent for page timing and events; the event helpers turn extra data into a
 * label string before passing it to TCAgent.onEvent.
 */
package com.gartatia.chain.common.util;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtils {
    public static List<String> pageHistory = new ArrayList<>();

    public static void onPageStart(Context context, String page) {
        TCAgent.onPageStart(context, page);

    }

    public static void onPageEnd(Context context, String page) {
        TCAgent.onPageEnd(context, page);
    }

    /**
     * 用户在统计周期发生的事件。
     */
    public static void recordEventWithLabel(Context context, String eventId, String label) {
        TCAgent.onEvent(context, eventId, label);
    }

    /**
     * 用户在统计周期发生的事件。
     */
    public static void onEvent(Context context, String key) {
        onEventWithParams(context, key, null);
    }

    public static void trackDuration(Context context, String eventId, long deltaTime, long beginTime) {

        HashMap<String, String> map = new HashMap<String, String>();
        // The value is (beginTime - deltaTime) / 1000 in whole seconds, keyed by the event id; for
        // example beginTime 15000 and deltaTime 5000 give "10".
        map.put(eventId, String.valueOf((beginTime - deltaTime)/1000));
        TCAgent.onEvent(context, eventId, eventId, map);
    }

    /**
     * 用户在统计周期发生的事件。
     */
    public static void onEventWithParams(Context context, String eventId, HashMap<String, String> map) {
        // A null map gives a null label, so the event id is used as the label; otherwise the map's
        // JSON text is used, such as {"k":"v"}.
        String labelJS = toJsonString(map);

        TCAgent.onEvent(context, eventId, labelJS == null ? eventId : labelJS);


    }

    private static String toJsonString(HashMap<String, String> map) {

        if (map == null)
            return null;

        Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
        JSONObject jsonObj = new JSONObject();

        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();

            // An entry that fails to serialize is logged and skipped while the other entries still
            // go in.
            try {
                jsonObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObj.toString();

    }


}
