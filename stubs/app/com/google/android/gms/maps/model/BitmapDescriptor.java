/* Stand-in for the Google Maps Android API (play-services-maps), a renderer that needs Google Play
 * services on the phone. It draws nothing; see GoogleMap. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker's image: a bitmap, or a drawable resource id when bitmap is null.
 */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
