/*
 * Callback that BroadcastUtils invokes with each local broadcast Intent matching the registered
 * actions.
 */
package com.gartatia.chain.common.util;

import android.content.Intent;

public interface BroadcastListener {
    void onIntentReceived(Intent intent);
}
