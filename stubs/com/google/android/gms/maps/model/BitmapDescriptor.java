/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor, because the served Google Play
 * services client needs Google Play services on the device, which these machines lack. It carries
 * the hue of a default marker; getHue exists only in the stand-in, for the marker rows.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }

    public float getHue() {
        return mHue;
    }
}
