package com.google.maps.android.b;

public final class a {

    /**
     * Minimum X coordinate value.
     */
    public final double a;
    /**
     * Maximum X coordinate value.
     */
    public final double c;
    /**
     * Minimum Y coordinate value.
     */
    public final double b;
    /**
     * Maximum Y coordinate value.
     */
    public final double d;

    /**
     * Center X coordinate value.
     */
    public final double e;
    /**
     * Center Y coordinate value.
     */
    public final double f;

    /**
     * Two-dimensional bounding box.
     */
    public a(double minX, double maxX, double minY, double maxY) {
        this.a = minX;
        this.b = minY;
        this.c = maxX;
        this.d = maxY;
        // The centre is the midpoint that quadtree nodes split on, e.g. minX 0 and maxX 1 give
        // 0.5.
        this.e = (minX + maxX) / 2;
        this.f = (minY + maxY) / 2;
    }

    /**
     * Inclusive on every edge, so a point lying exactly on a min or max border counts as inside.
     */
    public final boolean a(double x, double y) {
        return a <= x && x <= c && b <= y && y <= d;
    }
}
