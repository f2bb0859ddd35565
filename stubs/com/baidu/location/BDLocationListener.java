// Stand-in for Baidu Location SDK's BDLocationListener: receives the LocationClient's results.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int connectType);
}
