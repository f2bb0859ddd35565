// Stand-in for Xiaomi's MiPushClient: no push service here; the aliases set are kept in memory for getAllAlias, and a set alias is reported to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    public static final String COMMAND_SET_ALIAS = "set-alias";

    private static final Set<String> aliases = new LinkedHashSet<>();

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void enablePush(Context context) {
    }

    public static void clearNotification(Context context) {
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_SET_ALIAS, 0, Collections.singletonList(alias));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        // Unlike the real client, no unset-alias command result reaches the receiver here.
        aliases.remove(alias);
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }
}
