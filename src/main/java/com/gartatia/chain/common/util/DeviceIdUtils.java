package com.gartatia.chain.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识（ANDROID_ID）。启动时（ApplicationLike.setupEnvironment）用 Context 取一次并缓存，
 * 之后的请求头用无参形式读取；取不到时为空串，不会是 null。
 */
public class DeviceIdUtils {
    private static String deviceId;

    public static String getDeviceId(Context context) {
        // Called without a context before the first lookup, this returns "" and caches nothing, so
        // a later call with a context still fills the value.
        if (deviceId == null && context != null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = id == null ? "" : id;
        }
        return deviceId == null ? "" : deviceId;
    }

    public static String getDeviceId() {
        return getDeviceId(null);
    }
}
