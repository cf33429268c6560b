/* Stand-in for Google Play services location (play-services-location), a device service that needs
 * Google Play services on the phone. It hands on to the framework LocationManager: see
 * FusedLocationProviderClient. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
