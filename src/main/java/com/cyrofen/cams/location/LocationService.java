/*
 * Reports the device position as a "latitude,longitude" string through one stored callback.
 * getCoordinate only stores the callback, so it must be called before start for anything to be
 * reported. start registers this object for updates from every enabled provider and at once
 * reports the freshest cached fix. Later updates arrive through onLocationChanged until stop
 * removes them.
 */
package com.cyrofen.cams.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位：由 Android 的 LocationManager 取坐标，格式 "纬度,经度"
 */
public class LocationService implements LocationListener {

    public interface CoordinateCallback {
        void onSuccess(String coordinateValue);

        void onError(String coordinateValue);
    }

    private final LocationManager mLocationManager;
    private CoordinateCallback mCallback;

    public LocationService(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void getCoordinate(CoordinateCallback callback) {
        mCallback = callback;
    }

    /**
     * 开始定位：先报告已知的最近坐标，没有时报错，之后每次位置变化再报告
     */
    public void start() {
        try {
            Location last = null;
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Keeps the fix with the newest time across all providers, so an older fix from
                // one provider loses to a newer one from another.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                // Each provider is registered with a minimum interval of 10 seconds and a minimum
                // distance of 10 meters, even when it had no cached fix.
                mLocationManager.requestLocationUpdates(provider, 10000, 10, this);
            }
            if (last != null) {
                onLocationChanged(last);
            } else if (mCallback != null) {
                // With no enabled provider or no cached fix the error is reported, yet any
                // registered provider may still deliver success later.
                mCallback.onError("暂无定位");
            }
        } catch (SecurityException e) {
            // A missing location permission ends the loop and is reported as an error instead of
            // being thrown.
            if (mCallback != null) {
                mCallback.onError("没有定位权限");
            }
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mCallback != null) {
            // Example: latitude 30.5 and longitude 120.1 give "30.5,120.1".
            mCallback.onSuccess(location.getLatitude() + "," + location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
