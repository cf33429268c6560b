/* Stand-in for Google Play services location (play-services-location), a device service that needs
 * Google Play services on the phone. It hands on to the framework LocationManager: see
 * FusedLocationProviderClient. */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
