/*
 * Builds a push-message fragment and hands it to the NotificationCenter instead of showing it
 * directly. Both methods put the PushMessage in the fragment's arguments under "s message info".
 * They then post it as an "add fragment" notification when the user is logged in, or as a "login"
 * notification carrying the same fragment otherwise, and the receivers of those names decide what
 * to show. The two methods differ only in the fragment class.
 */
package com.gartatia.chain.common.util;

import android.os.Bundle;

import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.message.PushMsgFragment;
import com.gartatia.chain.message.PushUrlFragment;
import com.gartatia.chain.message.entity.PushMessage;

public class PushFragmentLauncher {

    public static void showPushMsg(PushMessage pushMessage) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("s message info", pushMessage);

        PushMsgFragment fragment = new PushMsgFragment();
        fragment.setArguments(bundle);

        if (AppUtils.isLoggedIn()) {
            Notification notification = new Notification("add fragment", fragment);
            NotificationCenter.getInstance().post(notification);
        } else {
            Notification notification = new Notification("login", fragment);
            NotificationCenter.getInstance().post(notification);
        }
    }

    public static void showPushUrl(PushMessage pushMessage) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("s message info", pushMessage);

        PushUrlFragment fragment = new PushUrlFragment();
        fragment.setArguments(bundle);

        if (AppUtils.isLoggedIn()) {
            Notification notification = new Notification("add fragment", fragment);
            NotificationCenter.getInstance().post(notification);
        } else {
            Notification notification = new Notification("login", fragment);
            NotificationCenter.getInstance().post(notification);
        }
    }
}
