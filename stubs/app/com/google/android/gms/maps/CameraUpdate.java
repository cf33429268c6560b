/* Stand-in for the Google Maps Android API (play-services-maps), a renderer that needs Google Play
 * services on the phone. It draws nothing; see GoogleMap. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
