/*
 * Immutable pair of double coordinates, read by quadtree items and by the projection.
 */
package com.google.maps.android.b;

/**
 * A point.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
