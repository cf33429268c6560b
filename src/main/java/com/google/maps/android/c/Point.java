/*
 * Pixel-space point that only gives the projection its own return type; it adds nothing to the
 * base coordinates.
 */
package com.google.maps.android.c;

/**
 * Point in Pixels
 */
@Deprecated
public final class Point extends com.google.maps.android.b.Point {
    /**
     * Passes x and y straight to the base point class, with no scaling or rounding here.
     */
    public Point(double x, double y) {
        super(x, y);
    }
}
