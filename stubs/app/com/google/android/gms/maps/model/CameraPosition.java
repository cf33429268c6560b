/* Stand-in for the Google Maps Android API (play-services-maps), a renderer that needs Google Play
 * services on the phone. It draws nothing; see GoogleMap. */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
