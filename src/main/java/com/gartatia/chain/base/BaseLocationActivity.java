/*
 * Base activity that gets the device position through the Baidu location client and shares it with
 * the rest of the app. onCreate sets the client to battery-saving mode with address lookup, and if
 * a saved location exists it is put into AppSession straight away. onStart registers the listener
 * and starts the client. The first GPS or network fix is saved, stored in AppSession, and added as
 * common X-Lng and X-Lat headers through HttpClientHelper, and then the client stops. onStop also
 * stops the client if it is still running.
 */
package com.gartatia.chain.base;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gartatia.chain.common.util.Logger;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.event.NotificationCenter;

/**
 * 基类Activity
 *
 */
public class BaseLocationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate from the shared NotificationCenter instance.
     */
    protected NotificationCenter eventDispatcher;
    protected final String createStamp = String.valueOf(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventDispatcher = NotificationCenter.getInstance();
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        Location currentLocation;
        // A saved location gives AppSession a position before a new fix arrives; only latitude and
        // longitude are copied into a fresh Location.
        if((currentLocation = AppUtils.getSavedLocation(BaseLocationActivity.this))!=null){
            onLocationReady(currentLocation);
            Location lastLocation=new Location("");
            lastLocation.setLatitude(currentLocation.getLatitude());
            lastLocation.setLongitude(currentLocation.getLongitude());
            AppSession.setLastLocation(lastLocation);
        }

    }

    /**
     * Assigned in onCreate; onStart and onStop dereference it, so they depend on onCreate having
     * run.
     */
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new LocationListener();

    private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                return;
            }
            // Only GPS and network fixes are accepted; any other result type leaves the client
            // running to wait for the next callback.
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                AppUtils.saveLocation(getApplicationContext(), bdLocation.getLatitude(), bdLocation.getLongitude());
                Location currentLocation=new Location("");
                currentLocation.setLatitude(bdLocation.getLatitude());
                currentLocation.setLongitude(bdLocation.getLongitude());
                Logger.logDebugWithTag("mylocation", "la="+bdLocation.getLatitude()+ " long="+bdLocation.getLongitude());
                AppSession.setLastLocation(currentLocation);

                // Stops after the first good fix so the client does not keep running; the next
                // onStart registers and starts it again.
                if (locationClient.isStarted()) {
                    locationClient.unRegisterLocationListener(locationListener);
                    locationClient.stop();
                }
                onLocationReady(currentLocation);
                HttpClientHelper.addCommonHeader("X-Lng", String.valueOf(bdLocation.getLongitude()));
                HttpClientHelper.addCommonHeader("X-Lat",String.valueOf(bdLocation.getLatitude()));
            }
        }

        @Override
        public void onConnectHotSpotMessage(String message, int i) {
        }
    }
    private void onLocationReady(Location location){
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
        super.onStart();
       // The listener is registered on every start and removed on stop or on the first fix, so
       // registrations stay paired.
       locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Asks the client for a new fix; the result comes back through LocationListener.
     */
    protected void requestLocation(){
        if(locationClient!=null){
            locationClient.requestLocation();
        }
    }
}
