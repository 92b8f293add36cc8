package com.elbelio.mollier_h_x;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Robolectric's test application (found by its name): Robolectric ends the application after
 * each test, which closes the database helper that OpenHelperManager still caches; releasing it
 * lets the next test in the same JVM open the database anew.
 */
public class TestMollier_h_x extends Mollier_h_x {

    @Override
    public void onTerminate() {
        super.onTerminate();
        OpenHelperManager.releaseHelper();
    }
}
