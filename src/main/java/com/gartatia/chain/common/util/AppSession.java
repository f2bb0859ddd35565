/*
 * Holds process-wide session state in static fields: a primary and a secondary server config built
 * from scheme, host, port and path, a session key, a session value and the last known location.
 * Nothing here is persisted, so every value is null after a process restart until the init and set
 * methods run again.
 */
package com.gartatia.chain.common.util;

import android.location.Location;

import com.gartatia.chain.common.http.ServerConfig;

public class AppSession {

    private static ServerConfig primaryConfig;
    private static ServerConfig secondaryConfig;

    private static String sessionKey;
    private static Location lastLocation;

    private static String sessionValue;

    /**
     * Replaces any earlier primary config; getPrimaryConfig returns null until this has been
     * called.
     */
    public static void initPrimaryConfig(String scheme, String host,
                                         int port, String path) {
        primaryConfig = new ServerConfig(scheme, host, port, path,
                null, null);
    }

    public static ServerConfig getPrimaryConfig() {
        return primaryConfig;
    }

    public static void initSecondaryConfig(String scheme, String host,
                                           int port, String path) {
        secondaryConfig = new ServerConfig(scheme, host, port, path,
                null, null);
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String sessionKey) {
        AppSession.sessionKey = sessionKey;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(Location lastLocation) {
        AppSession.lastLocation = lastLocation;
    }

    public static String getSessionValue() {
        return sessionValue;
    }

    public static void setSessionValue(String sessionValue) {
        AppSession.sessionValue = sessionValue;
    }
}
