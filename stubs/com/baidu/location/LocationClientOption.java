// Stand-in for Baidu Location SDK's LocationClientOption: the options handed to LocationClient.
package com.baidu.location;

public class LocationClientOption {

    /**
     * Only Battery_Saving exists here; the SDK's enum has more modes.
     */
    public enum LocationMode { Battery_Saving }

    LocationMode locationMode = LocationMode.Battery_Saving;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
