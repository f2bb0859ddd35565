/*
 * Keeps one process-wide PermissionManager that launches MyPermissionActivity with the permissions
 * and request code, and stores the caller's activity, callback and result listener until the
 * answer returns. When onResult arrives with the matching code, it sorts each permission into
 * granted, needs-rationale or denied, then notifies in a fixed order: result listener,
 * never-ask-again, rationale, granted, and finally all-granted. Because requestPermissions sets
 * the state that onResult reads, it must run first, and a new request overwrites the previous
 * one's state.
 */
package com.gartatia.chain.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gartatia.chain.permission.callback.PermissionCallback;
import com.gartatia.chain.permission.callback.PermissionResultListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PermissionManager instance;
    private PermissionCallback callback;
    private PermissionResultListener resultListener;
    /**
     * -1 until the first request; onResult ignores any code that does not match it.
     */
    private int requestCode;
    /**
     * Static, so the requesting activity is held across calls until the next request replaces it.
     */
    private static Activity topActivity;
    private Fragment fragment;
    /**
     * Recreated by each request and filled by onResult.
     */
    private List<PermissionItem> grantedList;

    private PermissionManager() {
        this.requestCode = -1;
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }

        return instance;
    }

    /**
     * Asks for the permissions through MyPermissionActivity; its result comes back to onResult
     * under the same request code.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionCallback callback, PermissionResultListener resultListener) {
        topActivity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        this.resultListener = resultListener;
        this.grantedList = new ArrayList<>();
        Intent intent = new Intent(activity, MyPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("requestCode", requestCode);
        activity.startActivity(intent);
    }

    @TargetApi(23)
    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean shouldNotifyAll = false;
        if (requestCode == this.requestCode) {
            if (topActivity != null) {
                // The raw result is also forwarded to the requesting activity's own handler.
                topActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            if (this.fragment != null) {
                this.fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            List<PermissionItem> rationalList = new ArrayList<>();
            List<PermissionItem> deniedList = new ArrayList<>();
            boolean allGranted = true;

            int i;
            PermissionItem item;
            for (i = 0; i < permissions.length; ++i) {
                item = new PermissionItem(permissions[i]);
                // Denied permissions are split using Android's rationale flag: true puts them in
                // the rationale list, false puts them in the denied list, which the callback hears
                // as never-ask-again.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean rationale = topActivity.shouldShowRequestPermissionRationale(permissions[i]);
                    if (rationale) {
                        rationalList.add(item);
                    } else {
                        deniedList.add(item);
                    }

                    allGranted = false;
                } else {
                    this.grantedList.add(item);
                }
            }

            this.notifyResultListener(this.grantedList, rationalList, deniedList);
            // Example: CAMERA granted and LOCATION denied with rationale true gives
            // onRationaleNeeded("...LOCATION"), then onGranted("...CAMERA"), and no onAllGranted.
            if (deniedList.size() != 0) {
                this.notifyNeverAskAgain(deniedList);
                allGranted = false;
            }

            if (rationalList.size() != 0) {
                this.notifyRationale(rationalList);
            } else {
                // All-granted is reported only when neither the rationale list nor the denied list
                // holds anything.
                shouldNotifyAll = allGranted;
            }

            if (this.grantedList.size() != 0 && this.callback != null) {
                this.notifyGranted(this.grantedList);
            }

            if (shouldNotifyAll) {
                this.notifyAllGranted();
            }


        }
    }

    /**
     * The listener gets PermissionItem lists, while the callback methods below get arrays of full
     * names.
     */
    private void notifyResultListener(List<PermissionItem> granted, List<PermissionItem> rationale, List<PermissionItem> denied) {
        if (this.resultListener != null) {
            this.resultListener.onPermissionsResult(granted, rationale, denied);
        }

    }

    private void notifyAllGranted() {
        if (this.callback != null) {
            this.callback.onAllGranted();
        }

    }

    /**
     * Each helper turns its items back into full permission names, not simple names, and skips the
     * call for an empty list.
     */
    private void notifyGranted(List<PermissionItem> granted) {
        if (this.callback != null && granted != null && granted.size() != 0) {
            String[] grantedArray = new String[granted.size()];

            for (int i = 0; i < granted.size(); ++i) {
                grantedArray[i] = granted.get(i).getName();
            }

            this.callback.onGranted(grantedArray);
        }

    }

    private void notifyNeverAskAgain(List<PermissionItem> denied) {
        if (this.callback != null && denied != null && denied.size() != 0) {
            String[] deniedArray = new String[denied.size()];

            for (int i = 0; i < denied.size(); ++i) {
                deniedArray[i] = denied.get(i).getName();
            }

            this.callback.onNeverAskAgain(deniedArray);
        }

    }

    private void notifyRationale(List<PermissionItem> rationale) {
        if (this.callback != null && rationale != null && rationale.size() != 0) {
            String[] rationaleArray = new String[rationale.size()];

            for (int i = 0; i < rationale.size(); ++i) {
                rationaleArray[i] = rationale.get(i).getName();
            }

            this.callback.onRationaleNeeded(rationaleArray);
        }

    }


}
