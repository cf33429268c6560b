/* Stand-in for Google Play services location (play-services-location), a device service that needs
 * Google Play services on the phone. It hands on to the framework LocationManager: see
 * FusedLocationProviderClient. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * The GPS provider's last known location, and its updates forwarded as LocationResults on the
 * main thread.
 */
public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        // Only the request's interval is passed on, and only the GPS provider is used; priority
        // and fastest interval are ignored, whereas the real client picks its location sources by
        // priority.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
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
        }, looper == null ? Looper.getMainLooper() : looper);
        return Tasks.forResult(null);
    }
}
