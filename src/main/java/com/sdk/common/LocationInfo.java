/*
 * Copies the coordinates, the fix time and the provider kind from an Android Location into a plain
 * value object.
 */
package com.sdk.common;

import android.location.Location;

import com.torrovik.utils.logger.Logger;

public class LocationInfo
{
    enum LocationSource {
        FROM_NETWORK, FROM_GPS
    }

    protected final String tag = getClass().getCanonicalName();

    private double    latitude;
    private double    longitude;
    private long      timestamp;
    private LocationSource  source;


    /**
     * A null location is logged and leaves zero coordinates and time and a null source. The time
     * goes from milliseconds to whole seconds, e.g. 12345678 becomes 12345. Any provider other
     * than "network", in any case, counts as GPS.
     */
    public LocationInfo(Location location) {
        if (location == null) {
            Logger.instance().w(tag, "Failed to construct LocationInfo, location is null");
            return;
        }

        latitude  = location.getLatitude();
        longitude = location.getLongitude();
        timestamp = location.getTime() / 1000;
        if (location.getProvider().equalsIgnoreCase("network"))
            source = LocationSource.FROM_NETWORK;
        else
            source = LocationSource.FROM_GPS;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LocationSource getSource() {
        return source;
    }
}
