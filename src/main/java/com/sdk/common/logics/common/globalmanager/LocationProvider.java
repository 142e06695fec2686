package com.sdk.common.logics.common.globalmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.LocationInfo;

/**
 * Singleton class responsible for providing device location data.
 * <p>
 * Handles permission checks, location requests, and listener registration
 * for both GPS and Network providers.
 */
public class LocationProvider {

    /**
     * Callback interface for receiving location updates.
     */
    public interface LocationHandler {
        /**
         * Called when a new location is received.
         *
         * @param locationInfo - parsed location data
         */
        void onLocation(LocationInfo locationInfo);
    }

    // Logging tag
    private final String TAG = LocationProvider.class.getCanonicalName();

    // Singleton instance
    private static LocationProvider instance;

    // System location manager
    private LocationManager locationManager;

    // Current location handler
    private LocationHandler handler = null;

    /**
     * Listener that propagates location updates to the registered handler.
     */
    private final LocationListener locationListener = new LocationListener() {
        // The handler is read at call time, so one replaced by a later requestLocation gets the
        // following updates; null locations are dropped.
        @Override
        public void onLocationChanged(Location location) {
            if (location != null && handler != null) {
                handler.onLocation(new LocationInfo(location));
            }
        }

        // Overridden because older API levels declare these callbacks without defaults; provider
        // state changes are ignored.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // No-op
        }

        @Override
        public void onProviderEnabled(String provider) {
            // No-op
        }

        @Override
        public void onProviderDisabled(String provider) {
            // No-op
        }
    };

    /**
     * @return - shared instance of {@link LocationProvider}
     */
    public static LocationProvider getInstance() {
        // Created on first call and kept in a static field for the life of the process.
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    /**
     * Check if the app has required location permissions.
     *
     * @param context - current context
     * @return - true if both fine and coarse location permissions are granted
     */
    private boolean hasLocationPermission(Context context) {
        // Both permissions must be granted; with coarse alone this returns false and
        // requestLocation registers nothing.
        return ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request location updates and handle the initial last-known location.
     *
     * @param context - current context
     * @param handler - callback for location updates
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(Context context, LocationHandler handler) {
        // Handler and manager are stored before the permission check, so stopUpdates works even
        // when no updates were requested.
        this.handler = handler;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!hasLocationPermission(context)) {
            return;
        }

        // Register for GPS updates if enabled
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Updates come no more often than every 10 s and only after at least 10 m of movement.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    10_000, // min time interval (ms)
                    10,     // min distance (meters)
                    locationListener
            );
        }

        // Register for Network updates if enabled
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The same listener serves both providers, so the handler can get fixes from either,
            // in any order.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    10_000,
                    10,
                    locationListener
            );
        }

        // Try retrieving last known passive location
        try {
            // The passive provider returns a fix already produced elsewhere without starting a
            // provider; it may be old or null. A hit is delivered synchronously before this method
            // returns.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastKnownLocation != null && handler != null) {
                handler.onLocation(new LocationInfo(lastKnownLocation));
            } else {
                Logger.instance().e(TAG, "No last known location available");
            }
        } catch (SecurityException e) {
            // Failures of this lookup are logged and swallowed; updates registered above stay
            // active.
            Logger.instance().e(TAG, "Security exception: " + Log.getStackTraceString(e));
        } catch (UnsupportedOperationException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Stop receiving location updates to free resources.
     */
    public void stopUpdates() {
        if (locationManager != null) {
            // One call removes the listener from both the GPS and network providers.
            locationManager.removeUpdates(locationListener);
        }
    }
}
