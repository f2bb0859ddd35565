// Stand-in for Baidu Location SDK's BDLocation: one location result with its type and coordinates.
package com.baidu.location;

public class BDLocation {

    /** A satellite fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had. */
    static final int TypeCriteriaException = 62;
    /** A fix from the network or another non-GPS provider. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
