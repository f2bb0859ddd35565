/*
 * Wraps OkGo request creation and its global configuration. post, postWithParams and getWithParams
 * add a version query parameter and the given params to the URL, while get passes the URL through
 * untouched. initHttp has to run once at startup: it initialises OkGo with the application, sets
 * timeouts, retries and an in-memory cookie store, and installs the shared headers. The cancel and
 * header helpers act on that same global OkGo instance.
 */
package com.gartatia.chain.common.util;

import android.app.Application;
import android.location.Location;

import com.gartatia.chain.ApplicationLike;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;

import okhttp3.Credentials;

public class HttpClientHelper {
    public static PostRequest post(String url, String scene) {
        return postWithScene(url, "scene", scene);
    }

    public static PostRequest postWithScene(String url, String key, String scene) {

        // key and scene are not added to the request
        HashMap<String, String> params = new HashMap<>();

        return postWithParams(url, params);
    }

    public static PostRequest postWithParams(String url, HashMap<String, String> params) {

        // The version is added before the caller's params, so every URL built here carries the
        // current version name.
        String finalUrl = AppUtils.buildUrlWithParam(url, "version", AppInfo.getVersionName());
        finalUrl = AppUtils.appendParams(finalUrl, params);

        return OkGo.post(finalUrl);
    }

    public static GetRequest get(String url) {
        return OkGo.get(url);
    }

    public static GetRequest getWithParams(String url, HashMap<String, String> params) {
        try {
            // Removes "scene" from the caller's own map, so the caller sees the change; the catch
            // swallows the exception a null map would throw here.
            params.remove("scene");
        } catch (Throwable e) {
        }

        String finalUrl = AppUtils.buildUrlWithParam(url, "version", AppInfo.getVersionName());
        finalUrl = AppUtils.appendParams(finalUrl, params);

        return OkGo.get(finalUrl);
    }

    /**
     * Cancels the requests tagged with this object on the shared OkGo instance.
     */
    public static void cancelRequest(Object object) {
        OkGo.getInstance().cancelTag(object);
    }

    public static void cancelAllRequests() {
        OkGo.getInstance().cancelAll();
    }

    public static HttpHeaders getCommonHeaders() {
        return OkGo.getInstance().getCommonHeaders();
    }

    /**
     * Merges one header into the common set, a way to add or refresh a header after initHttp has
     * captured its values.
     */
    public static void addCommonHeader(String key, String value) {
        HttpHeaders headers = new HttpHeaders();
        headers.put(key, value);
        OkGo.getInstance().addCommonHeaders(headers);
    }


    /**
     * Builds the common headers sent with every request. Token, location and device values are
     * captured once here, so later changes are not picked up unless they are re-added.
     */
    public static void initHttp(Application application, boolean isDebug) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("token", AppUtils.getToken(ApplicationLike.context));
        headers.put("version", AppInfo.getVersionName());
        headers.put("os", "android");
        headers.put("app-bundle-id", AppInfo.getAppPackageName());
        headers.put("type", "2");
        headers.put("User-Agent", "Loan/" + AppSession.getSessionKey() + "(os:android)-" + DeviceIdUtils.getDeviceId());
        headers.put("X-Ip", AppSession.getSessionValue());

        headers.put("X-DeviceNo", DeviceIdUtils.getDeviceId());                // 设备串号
        headers.put("X-DeviceToken", DeviceIdUtils.getDeviceId());             // 同设备串号
        // Without a last known location both coordinates are sent as "0".
        Location location = AppSession.getLastLocation();
        if (location != null) {
            headers.put("X-Lng", String.valueOf(location.getLongitude()));     // 经度
            headers.put("X-Lat", String.valueOf(location.getLatitude()));      // 纬度
        } else {
            headers.put("X-Lng", "0");                                         // 经度
            headers.put("X-Lat", "0");                                         // 纬度
        }
        headers.put("channel", AppInfo.getChannelId());

        // Basic Authorization header built from fixed credentials, carried by every request
        // through the common headers.
        headers.put("Authorization", Credentials.basic("API_USERNAME", "API_PASSWORD"));

        // OkGo.init has to run before the instance is configured below.
        OkGo.init(application);
        try {
            // Sets 30-second connect, read and write timeouts, up to 3 retries and no response
            // cache, and keeps cookies only in memory, so they are lost when the process ends.
            // addCommonHeaders is last in the chain, so if an earlier call throws, the exception
            // is only logged and the headers are never added.
            OkGo.getInstance().debug("OkGo", Level.INFO, false)
                    .setConnectTimeout(30000L)
                    .setReadTimeOut(30000L)
                    .setWriteTimeOut(30000L)
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1L)
                    .setRetryCount(3)
                    .setCookieStore(new MemoryCookieStore())
                    .setCertificates(isDebug, new InputStream[0])
                    .addCommonHeaders(headers);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
