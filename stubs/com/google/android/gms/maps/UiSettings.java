/*
 * Stand-in for com.google.android.gms.maps.UiSettings, because the served Google Play services
 * client needs Google Play services on the device, which these machines lack. The stand-in map is
 * a list of rows, so the setting is only recorded.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mRotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }
}
