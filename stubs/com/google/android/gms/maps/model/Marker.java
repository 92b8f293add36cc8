/*
 * Stand-in for com.google.android.gms.maps.model.Marker, because the served Google Play services
 * client needs Google Play services on the device, which these machines lack. Compared by
 * identity (it is a HashMap key in WeatherMapFragment); made by GoogleMap.addMarker.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
