package com.gartatia.chain.message.push;

import android.content.Context;
import android.os.Handler;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.message.entity.PushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;

/**
 * Hands what MiPush delivers to ApplicationLike's PushHandler: a tapped message (1), the alias
 * set for the user (2), and a passed-through message that may ask for the unread count (3).
 */
public class PushReceiver extends PushMessageReceiver {

    /**
     * A tapped notification goes out as what 1, with its title, description and extras.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        send(1, toPushMessage(message));
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        send(3, toPushMessage(message));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Only a successful set-alias result that has at least one argument is forwarded, as what
        // 2 carrying the first argument. Other commands and failed results are dropped.
        if (MiPushClient.COMMAND_SET_ALIAS.equals(message.getCommand()) && message.getResultCode() == 0
                && message.getCommandArguments().size() > 0) {
            send(2, message.getCommandArguments().get(0));
        }
    }

    private static PushMessage toPushMessage(MiPushMessage message) {
        // The extras are copied into a new HashMap so the PushMessage keeps its own map rather
        // than the SDK's.
        return new PushMessage(message.getTitle(), message.getDescription(),
                new HashMap<String, String>(message.getExtra()));
    }

    private static void send(int what, Object obj) {
        Handler handler = ApplicationLike.getHandler();
        // While the app has no handler yet, the message is dropped, not queued.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
