/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil, because the served Google
 * Play services client needs Google Play services on the device, which these machines lack. The
 * stand-in map needs no services, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Never reached while the services are always available; a plain dialog. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new Dialog(activity);
    }
}
