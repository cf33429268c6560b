package com.google.maps.android.c;

/**
 * Point in Pixels
 */
@Deprecated
public final class a extends com.google.maps.android.b.b {
    /**
     * Passes x and y straight to the base point class, with no scaling or rounding here.
     */
    public a(double x, double y) {
        super(x, y);
    }
}
