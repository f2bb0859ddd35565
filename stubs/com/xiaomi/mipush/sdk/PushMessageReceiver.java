// Stand-in for Xiaomi's PushMessageReceiver: the app's subclass, declared in the manifest for ACTION, hears what the push service delivers (a tapped or passed-through message, a command result).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** A MiPushMessage the user tapped in the notification bar. */
    public static final String EXTRA_CLICKED = "mipush_clicked";
    /** A MiPushMessage passed through to the app without a notification. */
    public static final String EXTRA_PASS_THROUGH = "mipush_pass_through";
    /** A MiPushCommandMessage. */
    public static final String EXTRA_COMMAND = "mipush_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only these three callbacks fire here; the real receiver also reports registration
        // results and arrivals.
        if (intent.hasExtra(EXTRA_CLICKED)) {
            onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_CLICKED));
        } else if (intent.hasExtra(EXTRA_PASS_THROUGH)) {
            onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_PASS_THROUGH));
        } else if (intent.hasExtra(EXTRA_COMMAND)) {
            onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND));
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
