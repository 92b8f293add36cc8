/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory, because the served
 * Google Play services client needs Google Play services on the device, which these machines
 * lack. Only the coloured default marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** hue in degrees: 0 red, 120 green. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
