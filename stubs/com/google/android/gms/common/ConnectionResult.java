/*
 * Stand-in for com.google.android.gms.common.ConnectionResult, because the served Google Play
 * services client needs Google Play services on the device, which these machines lack. Only the
 * constant WeatherMapFragment switches on.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
