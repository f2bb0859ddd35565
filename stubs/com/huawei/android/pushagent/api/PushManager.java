// Stand-in for Huawei Push's api.PushManager: no push service here, so the call does nothing.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
