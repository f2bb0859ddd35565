/*
 * Registers in-process LocalBroadcastManager receivers under string keys and forwards each
 * received Intent to a BroadcastListener. The map keeps at most one live receiver per key, and
 * that key is what unregisterReceiver later uses to remove it.
 */
package com.gartatia.chain.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.gartatia.chain.ApplicationLike;

import java.util.HashMap;
import java.util.Map;

public class BroadcastUtils {

    private static Map<String, BroadcastReceiver> receivers = new HashMap<>();


    public static void registerReceiver(String key,final BroadcastListener listener, String... receiverActions) {

        // A null action array registers nothing; an empty one registers a receiver whose filter
        // matches no action.
        if (receiverActions != null) {
            IntentFilter intentFilter = new IntentFilter();
            for (String action : receiverActions){
                intentFilter.addAction(action);
            }

            BroadcastReceiver receiver =  new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listener.onIntentReceived(intent);
                }
            };
            // Re-registering an existing key unregisters the old receiver, so the earlier listener
            // stops getting intents.
            BroadcastReceiver replaced = receivers.put(key, receiver);
            if (replaced != null) {
                LocalBroadcastManager.getInstance(ApplicationLike.context).unregisterReceiver(replaced);
            }
            LocalBroadcastManager.getInstance(ApplicationLike.context).registerReceiver(receiver, intentFilter);

        }

    }

    public static void unregisterReceiver(String key) {
        BroadcastReceiver receiver = receivers.remove(key);
        LocalBroadcastManager.getInstance(ApplicationLike.context).unregisterReceiver(receiver);
    }


    /**
     * Delivered only to receivers registered through LocalBroadcastManager in this process.
     */
    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(intent);
    }
}
