package com.gartatia.chain.common.util;

import android.app.Application;
import android.location.Location;

import com.gartatia.chain.ApplicationLike;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;

import okhttp3.Credentials;

public class HttpClientHelper {
    public static com.b.a.j.d getRequest(String url, String scene) {
        return getRequestWithScene(url, "scene", scene);
    }

    /**
     * The scene value never reaches the URL; only the version parameter is added.
     */
    public static com.b.a.j.d getRequestWithScene(String url, String key, String scene) {

        // key and scene are not added to the request
        HashMap<String, String> params = new HashMap<>();

        return getRequestWithParams(url, params);
    }

    /**
     * Adds "version" first, then appends the given params to the URL.
     */
    public static com.b.a.j.d getRequestWithParams(String url, HashMap<String, String> params) {

        String finalUrl = AppUtils.buildUrlWithParam(url, "version", AppInfo.getVersionName());
        finalUrl = AppUtils.appendParams(finalUrl, params);

        return com.b.a.a_2.b(finalUrl);
    }

    public static com.b.a.j.c postRequest(String url) {
        return com.b.a.a_2.a(url);
    }

    /**
     * "scene" is stripped so it is never sent. If params is null, the NullPointerException is
     * swallowed here.
     */
    public static com.b.a.j.c postRequestWithParams(String url, HashMap<String, String> params) {
        try {
            params.remove("scene");
        } catch (Throwable e) {
        }

        String finalUrl = AppUtils.buildUrlWithParam(url, "version", AppInfo.getVersionName());
        finalUrl = AppUtils.appendParams(finalUrl, params);

        return com.b.a.a_2.a(finalUrl);
    }

    public static void cancelRequest(Object object) {
        com.b.a.a_2.a().a(object);
    }

    public static void cancelAllRequests() {
        com.b.a.a_2.a().j();
    }

    public static com.b.a.i.a_2 getHttpParams() {
        com.b.a.i.a_2 params = com.b.a.a_2.a().i();
        return params;
    }

    public static void addHttpParam(String key, String value) {
        com.b.a.i.a_2 params = new com.b.a.i.a_2();
        params.a(key, value);
        com.b.a.a_2.a().a(params);
    }


    /**
     * Builds the common parameters sent with every request. Token, location and device values are
     * captured once here, so later changes are not picked up unless they are re-added.
     */
    public static void initHttp(Application application, boolean isDebug) {

        com.b.a.i.a_2 params = new com.b.a.i.a_2();
        params.a("token", AppUtils.getToken(ApplicationLike.context));
        params.a("version", AppInfo.getVersionName());
        params.a("os", "android");
        params.a("app-bundle-id", AppInfo.getAppPackageName());
        params.a("type", "2");
        params.a("User-Agent", "Loan/" + AppSession.getSessionKey() + "(os:android)-" + DeviceIdUtils.getDeviceId());
        params.a("X-Ip", AppSession.getSessionValue());

        params.a("X-DeviceNo", DeviceIdUtils.getDeviceId());                // 设备串号
        params.a("X-DeviceToken", DeviceIdUtils.getDeviceId());             // 同设备串号
        // Without a known location, both coordinates are sent as "0".
        Location location = AppSession.getLastLocation();
        if (location != null) {
            params.a("X-Lng", String.valueOf(location.getLongitude()));     // 经度
            params.a("X-Lat", String.valueOf(location.getLatitude()));      // 纬度
        } else {
            params.a("X-Lng", "0");                                         // 经度
            params.a("X-Lat", "0");                                         // 纬度
        }
        params.a("channel", AppInfo.getChannelId());

        params.a("Authorization", Credentials.basic("API_USERNAME", "API_PASSWORD"));

        // Initialise with the application before configuring the shared instance. Any
        // configuration exception is only printed, so the client may be left unconfigured.
        com.b.a.a_2.a(application);
        try {
            com.b.a.a_2.a().a("OkGo", Level.INFO, false)
                    .c(30000L)
                    .a(30000L)
                    .b(30000L)
                    .a(com.b.a.b.e.NO_CACHE)
                    .d(-1L)
                    .a(3)
                    .a(new com.b.a.e.a.b())
                    .a(isDebug, new InputStream[0])
                    .a(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
