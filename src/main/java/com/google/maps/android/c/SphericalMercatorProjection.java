/*
 * Converts between latitude-longitude and pixel coordinates on a square spherical Mercator world
 * whose side is worldWidth. toPoint and toLatLng are inverses, so a round trip returns the
 * starting LatLng within rounding for latitudes short of the poles. Nothing changes after
 * construction.
 */
package com.google.maps.android.c;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalMercatorProjection {

    /**
     * The width of the world in pixels.
     */
    final double worldWidth;

    /**
     * Transformation between geographic coordinates and world coordinates.
     *
     * @param worldWidth The width of the world in pixels.
     */
    public SphericalMercatorProjection(double worldWidth) {
        // The same width scales both axes, which makes the world square; a zero width turns
        // toLatLng's divisions into infinite or NaN values.
        this.worldWidth = worldWidth;
    }

    /**
     * Converts a point to a LatLng.
     */
    public final LatLng toLatLng(com.google.maps.android.b.Point point) {
        double xPx = point.x;
        double yPx = point.y;
        // Shifts x so the horizontal middle of the world is longitude 0, e.g. x = width/2 gives 0
        // and x = 0 gives -180.
        double xF = (xPx / worldWidth) - 0.5;
        double lng = xF * 360.0;

        // Y grows downward, so y = 0 is the northern edge; atan(exp) below is the inverse Mercator
        // step.
        double latF = (0.5 - (yPx / worldWidth)) * (2 * Math.PI);
        // Worked case: y = worldWidth/2 gives latF 0, exp(0) = 1, atan(1) = 45 degrees, so lat =
        // 90 - 90 = 0, the equator.
        double lat = 90 - (2 * Math.toDegrees(Math.atan(Math.exp(-latF)))); // Convert to degrees in range (-90,90)

        return new LatLng(lat, lng);
    }

    /**
     * Converts a LatLng to a point.
     */
    public final Point toPoint(LatLng value) {
        // Longitude -180..180 maps onto 0..1, e.g. 90 gives 0.75.
        double xF = 0.5 + value.longitude/360.0;  //Normalize to range (0,1)
        double latRadians = Math.toRadians(value.latitude);
        // Mercator y, where latitude 0 gives 0.5 and northern latitudes approach 0; a latitude of
        // exactly ±90 makes the log infinite.
        double latF = 0.5 * Math.log((1 + Math.sin(latRadians)) / (1 - Math.sin(latRadians)))/(-2.0 * Math.PI) + 0.5; //Normalize to range (0,1)

        // Both fractions scale by the same width, e.g. width 256 and LatLng(0, 90) give Point(192,
        // 128).
        return new Point(xF * worldWidth , latF * worldWidth);
    }
}
