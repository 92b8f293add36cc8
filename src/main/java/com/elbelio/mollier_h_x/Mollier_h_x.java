/*
 * Sets up process-wide state when the app starts. It plants a Timber debug tree for logging,
 * copies a bundled database file out of the assets if none exists yet, and then gets an ORMLite
 * helper through OpenHelperManager. The helper is kept in a static field and handed out by
 * getDatabaseHelper. Callers therefore need onCreate to have run first, and they get null after
 * onTerminate.
 */
package com.elbelio.mollier_h_x;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elbelio.mollier_h_x.persistence.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class Mollier_h_x extends Application {

    public static final int REQUEST_START_PDF_PERMISSION = 0;
    public static String PREFS_NAME = "MollierPreferences";

    /**
     * Shared by the whole process. It is null before onCreate assigns it and after onTerminate
     * clears it.
     */
    private static DatabaseHelper mDatabaseHelper;

    public static final class Preferences {
        public static final String LAST_SELECTED_DIAGRAM = "last_selected_diagram";
    }

    public static DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new Timber.DebugTree());

        // The copy runs before the helper is obtained, so the helper finds the bundled file
        // already in place.
        copyInitialDatabase();

        mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
    }

    private void copyInitialDatabase() {
        // getDatabasePath resolves the name inside the app's private databases folder.
        final File target = getDatabasePath("mollier-h-x.db");
        try {

            // An existing file is never overwritten, so data written after the first run survives
            // later starts.
            if (!target.exists()) {
                // there's no db in the app data folder, so we'll have to copy it from the assets
                target.getParentFile().mkdirs();

                // Try-with-resources closes both streams even when the copy throws part way
                // through.
                try (final InputStream sourceStream = getAssets().open("mollier-h-x.db");
                     final OutputStream targetStream = new FileOutputStream(target)) {
                    IOUtils.copy(sourceStream, targetStream);
                }
            }
        } catch (final Exception e) {
            // Failures are logged and startup continues. A partly written copy is removed, so the
            // next start copies the asset again.
            Timber.e(e, "Error copying initial database");
            target.delete();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Calls to getDatabaseHelper after this point return null.
        mDatabaseHelper.close();
        mDatabaseHelper = null;
    }
}
