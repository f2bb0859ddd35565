package com.gartatia.chain.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.gartatia.chain.home.PermissionActivity;

/**
 * 通知权限：未开启时请用户开启（API 33 起经 PermissionActivity 申请，之前引导到应用设置页），
 * 回到该页面时若已开启则回调 onGranted。已开启时什么也不做。
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermission(final Activity activity, final PermissionCallback callback) {
        // When notifications are already enabled this returns at once, and the callback is never
        // called.
        if (activity == null || areNotificationsEnabled(activity)) {
            return;
        }
        // Registered before the request starts, so the pause that the request causes is seen.
        watchReturn(activity, callback);
        // API 33 is the level from which POST_NOTIFICATIONS must be requested at runtime.
        if (Build.VERSION.SDK_INT >= 33) {
            Intent intent = new Intent(activity, PermissionActivity.class);
            intent.putExtra("permissions", new String[]{"android.permission.POST_NOTIFICATIONS"});
            activity.startActivity(intent);
        } else {
            // Cancelling this dialog leaves the watcher registered. It then checks once, the next
            // time the activity leaves and comes back.
            new AlertDialog.Builder(activity)
                    .setMessage("通知权限未开启，是否前往设置开启？")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private static boolean areNotificationsEnabled(Context context) {
        // areNotificationsEnabled exists only from API 24, so on older versions notifications are
        // taken as enabled.
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager also counts as enabled.
        return manager == null || manager.areNotificationsEnabled();
    }

    /**
     * 页面离开（去申请或去设置）后再回来时检查一次，然后不再监听
     */
    private static void watchReturn(final Activity activity, final PermissionCallback callback) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Set on the first pause, so a resume that comes before any pause is ignored.
            private boolean left = false;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) left = true;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a != activity || !left) return;
                // Unregistered before the check, so onGranted runs at most once for each request.
                application.unregisterActivityLifecycleCallbacks(this);
                if (areNotificationsEnabled(a) && callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // When the activity is destroyed without coming back, the watcher stops so that
                // the application no longer holds the activity.
                if (a == activity) application.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
