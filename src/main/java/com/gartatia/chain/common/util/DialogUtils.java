/*
 * Shows a ConfirmDialog with a title, a message, and ok and cancel labels, passing the user's
 * choice to the given DialogCallback.
 */
package com.gartatia.chain.common.util;

import android.app.Activity;

import com.gartatia.chain.base.callback.DialogCallback;
import com.gartatia.chain.base.dialog.ConfirmDialog;

public class DialogUtils {

    /**
     * Returns null without showing anything when the activity is null or finishing, since showing
     * a dialog on a finishing activity can fail with a bad window token; callers must check the
     * result.
     */
    public static ConfirmDialog showConfirmDialog(Activity activity, String title, String message, String cancelText, String okText, DialogCallback callback) {
        ConfirmDialog dialog = null;
        if (activity != null && !activity.isFinishing()) {
            dialog = new ConfirmDialog(activity, callback);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setOkText(okText);
            dialog.setCancelText(cancelText);
            dialog.show();
        }
        return dialog;
    }

    public static ConfirmDialog showAlertDialog(Activity activity, String title, String message, String cancelText, String okText, DialogCallback callback) {
        ConfirmDialog dialog = null;
        if (activity != null && !activity.isFinishing()) {
            dialog = new ConfirmDialog(activity, callback);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setOkText(okText);
            dialog.setCancelText(cancelText);
            dialog.show();
        }
        return dialog;
    }
}
