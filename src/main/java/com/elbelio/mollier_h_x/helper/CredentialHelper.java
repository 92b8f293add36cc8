/*
 * Stores the user id, user name and password as strings in a private shared-preferences file named
 * after the package plus credentials. Every write also records the app's version name under
 * Version. Reading an unset key gives an empty string. Writes use apply, so they are saved in the
 * background, and clear removes every entry, Version included.
 */
package com.elbelio.mollier_h_x.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class CredentialHelper {

    public static final String PREFS_NAME = "credentials";

    private SharedPreferences preferences;
    private String version;

    public CredentialHelper(Context context) {
        String packageName = context.getPackageName();
        preferences = context.getSharedPreferences(packageName + "." + PREFS_NAME,
                Context.MODE_PRIVATE);

        try {
            this.version = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (Exception exc) {
            // Falls back to version 0 when the package info cannot be read, so Version is still
            // written.
            this.version = "0";
        }
    }

    private String readString(String key) {
        return preferences.getString(key, "");
    }

    private void writeString(String key, String value) {
        preferences
                .edit()
                .putString(key, value)
                .putString("Version", this.version)
                .apply();
    }

    public void clear() {
        preferences
                .edit()
                .clear()
                .apply();
    }

    public String getUserId() {
        return readString("UserId");
    }

    public void setUserId(String value) {
        writeString("UserId", value);
    }

    public String getUserName() {
        return readString("UserName");
    }

    public void setUserName(String value) {
        writeString("UserName", value);
    }

    public String getPassword() {
        return readString("Password");
    }

    public void setPassword(String value) {
        writeString("Password", value);
    }
}
