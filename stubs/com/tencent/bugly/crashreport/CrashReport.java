// Stand-in for Tencent Bugly's CrashReport: no crash service here, so caught exceptions go to the device log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    /**
     * The id is dropped here, unlike Bugly, which attaches it to crash reports.
     */
    public static void setUserId(Context context, String userId) {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception", throwable);
    }
}
