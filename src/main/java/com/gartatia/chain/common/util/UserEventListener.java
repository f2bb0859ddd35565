/*
 * Base listener whose callbacks all default to no-ops, so subclasses override only the events they
 * need.
 */
package com.gartatia.chain.common.util;

import com.gartatia.chain.model.User;

public abstract class UserEventListener {
    public void onUserChanged(User user) {
    }

    public void onResult(String result, String message) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
