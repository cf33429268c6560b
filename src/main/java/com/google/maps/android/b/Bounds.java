/*
 * Immutable axis-aligned rectangle that stores its four edges and works out its centre once, at
 * construction. Quadtree nodes split on that centre and build their child quadrants from it, and
 * contains tests a point against the closed rectangle.
 */
package com.google.maps.android.b;

public final class Bounds {

    /**
     * Minimum X coordinate value.
     */
    public final double minX;
    /**
     * Maximum X coordinate value.
     */
    public final double maxX;
    /**
     * Minimum Y coordinate value.
     */
    public final double minY;
    /**
     * Maximum Y coordinate value.
     */
    public final double maxY;

    /**
     * Center X coordinate value.
     */
    public final double midX;
    /**
     * Center Y coordinate value.
     */
    public final double midY;

    /**
     * Two-dimensional bounding box.
     */
    public Bounds(double minX, double maxX, double minY, double maxY) {
        // The arguments come as the x range and then the y range (minX, maxX, minY, maxY), not as
        // corner pairs, and nothing checks that each min is at most its max.
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        // The centre is the midpoint that quadtree nodes split on, e.g. minX 0 and maxX 1 give
        // 0.5.
        this.midX = (minX + maxX) / 2;
        this.midY = (minY + maxY) / 2;
    }

    /**
     * Inclusive on every edge, so a point lying exactly on a min or max border counts as inside.
     */
    public final boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }
}
