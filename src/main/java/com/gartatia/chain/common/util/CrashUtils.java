/*
 * Forwards an exception the app caught itself to CrashReport as a handled exception.
 */
package com.gartatia.chain.common.util;

import com.tencent.bugly.crashreport.CrashReport;

public class CrashUtils {
    public static void reportException(Exception exception){
        CrashReport.postCatchedException(exception);
    }
}
