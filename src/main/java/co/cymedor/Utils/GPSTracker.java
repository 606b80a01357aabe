/*
 * The constructor asks LocationManager which of the network and GPS providers are enabled. It
 * registers this object for updates from each enabled one and seeds the position from their last
 * known fixes. Later fixes from either provider arrive through onLocationChanged and overwrite
 * latitude and longitude, so the getters return the newest fix seen.
 */
package co.cymedor.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The device position from LocationManager: the last known fix of the GPS or network provider at
 * construction, updated while the tracker keeps listening.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = GPSTracker.class.getSimpleName();
    /**
     * Updates come at most once a minute and only after a move of 10 meters.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final LocationManager locationManager;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    private void getLocation() {
        // Without a location service, canGetLocation stays false and the position stays 0, 0.
        if (locationManager == null)
            return;
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Reflects only whether the providers are switched on, so it can be true while a missing
        // permission keeps the position at 0, 0.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        try {
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
            // GPS is read after the network provider, so when both have a last known fix the GPS
            // one is kept.
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
        } catch (SecurityException e) {
            // no location permission: the position stays 0, 0
            Log.e(TAG, "getLocation: " + e.getMessage());
        }
    }

    private void updateLocation(Location newLocation) {
        // A null fix, as getLastKnownLocation gives when none exists, leaves the previous position
        // in place.
        if (newLocation != null) {
            latitude = newLocation.getLatitude();
            longitude = newLocation.getLongitude();
        }
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0 until a fix is known.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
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
