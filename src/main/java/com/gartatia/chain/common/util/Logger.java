/*
 * Gates logging through the orhanobut Logger behind one static switch that starts off, so nothing
 * is written until setEnabled(true) is called. logInfo and logDebug use the "loanking" tag; the
 * info methods write at debug level and the warning method at warn level.
 */
package com.gartatia.chain.common.util;

public class Logger {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void logInfo(String msg) {
        logInfoWithTag("loanking", msg);
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (enabled) com.orhanobut.logger.Logger.t(tag).d(msg);
    }

    public static void logWarningWithTag(String tag, String msg) {
        if (enabled) com.orhanobut.logger.Logger.t(tag).w(msg);
    }

    public static void logDebug(String msg) {
        logDebugWithTag("loanking", msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (enabled) com.orhanobut.logger.Logger.t(tag).d(msg, new Object[0]);
    }
}
