/*
 * Reads and writes the private "app_settings" SharedPreferences through typed methods. Each write
 * uses apply(), which updates the in-memory values at once and saves to disk in the background, so
 * a later read sees the new value. Missing keys fall back to "Portrait" for the wall type, "" for
 * email and password, and false for the remember flag. The login screen uses saveCredentials and
 * clearCredentials, and refills its form from the getters when hasSavedCredentials is true.
 */
package com.synevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synevan.models.UserInfo;

/**
 * The app's preferences: the wall type shown, the saved login and the logged-in flag.
 */
public class AdManager {
    private final SharedPreferences preferences;

    public AdManager(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getWallType() {
        return preferences.getString("wall_type", "Portrait");
    }

    public void setWallType(String wallType) {
        preferences.edit().putString("wall_type", wallType).apply();
    }

    /**
     * The email comes from the UserInfo and the password from the separate argument, because the
     * form holds the password.
     */
    public void saveCredentials(UserInfo user, boolean remember, String password) {
        preferences.edit().putString("email", user.getEmail()).putString("password", password)
                .putBoolean("remember", remember).apply();
    }

    public void clearCredentials(boolean remember) {
        // The email and password are removed, but the remember flag is written as given rather
        // than cleared.
        preferences.edit().remove("email").remove("password").putBoolean("remember", remember).apply();
    }

    /**
     * Reports only the remember flag; it does not check whether an email is actually stored.
     */
    public boolean hasSavedCredentials() {
        return preferences.getBoolean("remember", false);
    }

    public String getSavedEmail() {
        return preferences.getString("email", "");
    }

    public String getSavedPassword() {
        return preferences.getString("password", "");
    }

    public void setLoggedIn(boolean loggedIn) {
        // Only written here; this class offers no getter for it.
        preferences.edit().putBoolean("logged_in", loggedIn).apply();
    }
}
