// Stand-in for TalkingData's ad-tracking TalkingDataAppCpa: no tracking service here, so the calls do nothing.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {

    public static void init(Context context, String appId, String channel) {
    }

    public static void onLogin(String userId) {
    }

    public static void onRegister(String userId) {
    }
}
