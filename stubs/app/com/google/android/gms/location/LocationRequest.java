/* Stand-in for Google Play services location (play-services-location), a device service that needs
 * Google Play services on the phone. It hands on to the framework LocationManager: see
 * FusedLocationProviderClient. */
package com.google.android.gms.location;

public final class LocationRequest {
    int priority;
    long interval;
    long fastestInterval;

    public static LocationRequest create() {
        // Every field starts at zero, unlike the real create(), which sets a default priority and
        // interval.
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
