/*
 * Static helpers that read app identity and process facts through the shared
 * ApplicationLike.context: the package name, fixed version values, a channel id from manifest
 * metadata or a string resource, a relaunch of the app's launcher activity and a check for the
 * main process. getChannelId and launchApp throw if that context is null, while isMainProcess
 * returns false instead.
 */
package com.gartatia.chain.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;

import java.util.HashMap;
import java.util.List;

public class AppInfo {
    private static HashMap<String, String> channelNames;

    static {
        channelNames = new HashMap<String, String>() {{
            put("101", "default");
        }};
    }

    public static String getAppPackageName() {
        // Falls back to the fixed package name while the context is unset, so this can be called
        // before the application has initialised.
        if (ApplicationLike.context != null) {
            return ApplicationLike.context.getPackageName();
        }

        return "com.gartatia.chain";
    }

    public static String getVersionName() {
        return "2.6.0";
    }

    public static int getVersionCode() {
        return 31;
    }

    /**
     * Reads TD_CHANNEL_ID from the manifest metadata. Any failure, including missing metadata or a
     * missing key, falls back to the app_channel string resource. A null context throws from the
     * fallback itself.
     */
    public static String getChannelId() {
        String channelId = "";

        // 取出manifest里的渠道号
        try {
            ApplicationInfo ai = ApplicationLike.context.getPackageManager().getApplicationInfo(ApplicationLike.context.getPackageName(), PackageManager.GET_META_DATA);
            channelId = ai.metaData.getString("TD_CHANNEL_ID", ApplicationLike.context.getResources().getString(R.string.app_channel));
        } catch (Exception e) {
            e.printStackTrace();
            channelId = ApplicationLike.context.getResources().getString(R.string.app_channel);
        }
        return channelId;
    }

    /**
     * Restarts the app through its own launcher intent; if the package has no launcher activity
     * the intent is null and nothing happens.
     */
    public static void launchApp() {
        PackageManager packageManager = ApplicationLike.context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(AppInfo.getAppPackageName());
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ApplicationLike.context.startActivity(intent);
        }
    }

    /**
     * True only when the running-process list holds an entry with this pid whose name equals the
     * package name; secondary processes, named package:suffix by default, do not match. A null
     * list or any other exception yields false.
     */
    public static boolean isMainProcess() {
        try {
            ActivityManager am = (ActivityManager) ApplicationLike.context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = getAppPackageName();
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
