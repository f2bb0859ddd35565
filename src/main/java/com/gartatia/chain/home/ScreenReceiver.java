/*
 * Marks the app as gone to the background on some screen and system-dialog events. A home-key
 * press, the lock reason and screen-off each clear both foreground flags in ApplicationLike and
 * store the current time under "statistics background time". Recent apps, assist, screen-on and
 * user-present are only logged.
 */
package com.gartatia.chain.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.common.util.AppUtils;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.i("ScreenReceiver", "onReceive: action: " + action);

        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; each literal is compared through
        // its own equals, so a missing reason matches no branch and only the log runs.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

            String reason = intent.getStringExtra("reason");

            Log.i("ScreenReceiver", "reason: " + reason);
            if ("homekey".equals(reason)) {
                // 短按Home键
                Log.i("ScreenReceiver", "homekey");
                ApplicationLike.setForeground(false);
                ApplicationLike.setIsForegroundForApp(false);
                // Stored in milliseconds since the epoch, as System.currentTimeMillis returns it.
                AppUtils.putPreference(context, "statistics background time", System.currentTimeMillis());
            } else if ("recentapps".equals(reason)) {
                // 长按Home键 或者 activity切换键
                Log.i("ScreenReceiver", "long press home key or activity switch");

            } else if ("lock".equals(reason)) {

                // 按锁屏按钮
                Log.i("ScreenReceiver", "lock");
                ApplicationLike.setForeground(false);
                ApplicationLike.setIsForegroundForApp(false);
                AppUtils.putPreference(context, "statistics background time", System.currentTimeMillis());
            } else if ("assist".equals(reason)) {
                Log.i("ScreenReceiver", "assist");
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 开屏
            Log.i("ScreenReceiver", "screen on");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 锁屏
            Log.i("ScreenReceiver", "screen off");
            ApplicationLike.setForeground(false);
            ApplicationLike.setIsForegroundForApp(false);
            AppUtils.putPreference(context, "statistics background time", System.currentTimeMillis());
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁
            Log.i("ScreenReceiver", "user present");
        }
    }
}
