// Stand-in for Tencent Tinker's DefaultApplicationLike: the delegate that TinkerApplication creates and calls.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class DefaultApplicationLike {

    private final Application application;

    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        // Only the application is kept; Tinker's ApplicationLike also keeps the flags, start times
        // and result intent.
        this.application = application;
    }

    public void onCreate() {
    }

    public void onBaseContextAttached(Context base) {
    }

    public Application getApplication() {
        return application;
    }
}
