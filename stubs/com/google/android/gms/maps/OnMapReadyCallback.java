/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback, because the served Google Play
 * services client needs Google Play services on the device, which these machines lack.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
