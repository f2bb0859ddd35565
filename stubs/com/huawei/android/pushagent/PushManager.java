// Stand-in for Huawei Push's PushManager (tags): no push service here, so the calls do nothing.
package com.huawei.android.pushagent;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class PushManager {

    public static void setTags(Context context, Map<String, String> tags) {
    }

    public static void deleteTags(Context context, List<String> keys) {
    }
}
